/*
 * Empty subclass; all behaviour is inherited unchanged from
 * com.sysator.android.BouyguesWebViewActivity.
 */
package com.sysator.app_template;

public class BouyguesWebViewActivity extends com.sysator.android.BouyguesWebViewActivity {
}
