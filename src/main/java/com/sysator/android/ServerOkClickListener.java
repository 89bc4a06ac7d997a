package com.sysator.android;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * 
 * <code>ServerOkClickListener</code> class objects are used by a {@link
 * android.app.Dialog} to finish the activity with an OK result
 *
 */
final class ServerOkClickListener implements DialogInterface.OnClickListener {
	final ServerInteractionWebViewActivity activity;
	
	ServerOkClickListener(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The result is set before finish() so that the calling activity receives RESULT_OK.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
}
