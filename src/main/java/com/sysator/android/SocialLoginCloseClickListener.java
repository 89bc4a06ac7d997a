package com.sysator.android;

import android.view.View;

final class SocialLoginCloseClickListener implements View.OnClickListener {
	final SocialNetworkLoginActivity activity;
	SocialLoginCloseClickListener(SocialNetworkLoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Key code 4 is KEYCODE_BACK, so closing behaves like pressing back.
		activity.onKeyUp(4, null);
	}

}
