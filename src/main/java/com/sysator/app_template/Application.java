package com.sysator.app_template;

/**
 * Adds nothing; all behaviour comes from com.sysator.android.Application under this package.
 */
public class Application extends com.sysator.android.Application {}
