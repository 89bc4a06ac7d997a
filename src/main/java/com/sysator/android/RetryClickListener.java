package com.sysator.android;

import android.view.View;

/**
 * 
 * <code>RetryClickListener</code> class objects show the
 * exit dialog of the activity when clicked
 * 
 * @see android.view.View.OnClickListener
 */
final class RetryClickListener implements View.OnClickListener {
	final ServerInteractionWebViewActivity activity;
	RetryClickListener(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onClick(View v) {
		// Clicking retry opens the exit dialog rather than reloading the page.
		activity.showExitDialog();
	}

}
