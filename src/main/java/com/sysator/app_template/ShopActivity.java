/*
 * Empty subclass; all behaviour is inherited unchanged from com.sysator.android.ShopActivity.
 */
package com.sysator.app_template;

public class ShopActivity extends com.sysator.android.ShopActivity {

}
