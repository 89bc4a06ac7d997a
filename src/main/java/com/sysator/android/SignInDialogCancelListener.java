/*
 * Dialog button handler that only cancels the dialog; unlike SignInCancelClickListener, it neither
 * stops the load task nor finishes the activity.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class SignInDialogCancelListener implements DialogInterface.OnClickListener {
	final SignInWebViewActivity activity;
	SignInDialogCancelListener(SignInWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
