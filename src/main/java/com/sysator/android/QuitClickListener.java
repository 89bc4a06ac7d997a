package com.sysator.android;

import android.app.Activity;
import android.view.View;

/**
 * The quit button of a web screen: it closes the screen.
 */
final class QuitClickListener implements View.OnClickListener {
	final Activity activity;

	QuitClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Only this screen closes.
		activity.finish();
	}
}
