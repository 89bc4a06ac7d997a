/*
 * View click handler that makes a tap act like the back key, by passing KEYCODE_BACK with no key
 * event to the login activity's onKeyUp.
 */
package com.sysator.android;

import android.view.KeyEvent;
import android.view.View;

final class SocialLoginCloseClickListener implements View.OnClickListener {
	final SocialNetworkLoginActivity activity;
	SocialLoginCloseClickListener(SocialNetworkLoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
	}

}
