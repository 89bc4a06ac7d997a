package com.sysator.app_template;

/**
 * Empty subclass; the receiver behaviour is entirely inherited from
 * com.sysator.android.BillingReceiver.
 */
public class BillingReceiver extends com.sysator.android.BillingReceiver{}
