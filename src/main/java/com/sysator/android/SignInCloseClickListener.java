/*
 * View click handler whose only action is the activity's closeSignIn, so the closing behaviour
 * itself lives in SignInWebViewActivity.
 */
package com.sysator.android;

import android.view.View;

/**
 * used for closing the sign in webview
 * 
 * 
 */
final class SignInCloseClickListener implements View.OnClickListener {
	final SignInWebViewActivity activity;
	SignInCloseClickListener(SignInWebViewActivity activity) {
		this.activity = activity;
	}
	
		
	@Override
	public final void onClick(View v) {
		activity.closeSignIn();
	}

}
