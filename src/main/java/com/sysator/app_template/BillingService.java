package com.sysator.app_template;

/**
 * Empty subclass; the service behaviour is entirely inherited from
 * com.sysator.android.BillingService.
 */
public class BillingService extends com.sysator.android.BillingService{}
