package com.sysator.android;

import android.view.View;

/**
 * 
 * <code>ServerQuitClickListener</code> class objects show the
 * exit dialog of the activity when clicked
 * 
 * @see android.view.View.OnClickListener
 */
final class ServerQuitClickListener implements View.OnClickListener {
	final ServerInteractionWebViewActivity activity;
	ServerQuitClickListener(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
		
	@Override
	public final void onClick(View v) {
		// Unlike QuitClickListener, the screen is not closed here; the exit dialog decides.
		activity.showExitDialog();
	}

}
