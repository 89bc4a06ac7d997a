/*
 * Empty subclass; all behaviour is inherited unchanged from
 * com.sysator.android.SocialNetworkLoginActivity.
 */
package com.sysator.app_template;

public class SocialNetworkLoginActivity extends com.sysator.android.SocialNetworkLoginActivity {

}
