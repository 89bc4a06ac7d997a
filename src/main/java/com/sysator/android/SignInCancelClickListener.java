/*
 * Dialog button handler that cancels any running load task, interrupting it, then closes the
 * sign-in activity with RESULT_CANCELED.
 */
package com.sysator.android;

import android.app.Activity;
import android.content.DialogInterface;

final class SignInCancelClickListener implements DialogInterface.OnClickListener {
	final SignInWebViewActivity activity;
	SignInCancelClickListener(SignInWebViewActivity activity) {
		this.activity = activity;
	}
	
	
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		// loadTask may be null, so it is checked before it is cancelled.
		if (activity.loadTask != null) {
			activity.loadTask.cancel(true);
		}
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}


}
