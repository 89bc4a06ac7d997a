/*
 * Empty subclass; all behaviour is inherited unchanged from
 * com.sysator.android.ServerInteractionWebViewActivity.
 */
package com.sysator.app_template;

public class ServerInteractionWebViewActivity extends com.sysator.android.ServerInteractionWebViewActivity {

}
