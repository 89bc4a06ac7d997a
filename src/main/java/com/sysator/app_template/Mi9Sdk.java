package com.sysator.app_template;

/**
 * Empty subclass; everything is inherited from com.sysator.android.Mi9Sdk unchanged.
 */
public class Mi9Sdk extends com.sysator.android.Mi9Sdk{
}
