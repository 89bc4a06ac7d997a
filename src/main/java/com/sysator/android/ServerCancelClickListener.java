/*
 * Dialog button handler that only cancels its dialog, leaving the activity running and its result
 * unchanged.
 */
package com.sysator.android;

import android.content.DialogInterface;

/**
 * <code>ServerCancelClickListener</code>
 * used to implements the 
 * cancel dialog interface
 */
final class ServerCancelClickListener implements DialogInterface.OnClickListener {

	final ServerInteractionWebViewActivity activity;
	
	ServerCancelClickListener(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
