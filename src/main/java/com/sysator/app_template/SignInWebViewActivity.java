/*
 * Empty subclass; all behaviour is inherited unchanged from
 * com.sysator.android.SignInWebViewActivity.
 */
package com.sysator.app_template;

public class SignInWebViewActivity extends com.sysator.android.SignInWebViewActivity {

}
