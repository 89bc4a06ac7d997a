package com.sysator.android;

import android.app.Activity;

/**
 * Object the Bouygues page reaches as "echo_service_consumer".
 */
final class JsBridge {
	/**
	 * The activity this bridge was made for; set once.
	 */
	final Activity activity;

	JsBridge(Activity activity) {
		this.activity = activity;
	}
}
