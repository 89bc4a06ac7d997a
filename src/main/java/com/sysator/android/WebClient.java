package com.sysator.android;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Hands each URL to the engine; the screen ends once the engine takes one.
 */
final class WebClient extends WebViewClient {
	final Activity activity;

	WebClient(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True ends the screen and stops the WebView loading the URL. False lets the page load
		// normally.
		if (Libnav.processBouyguesUIDFromWeb(url)) {
			activity.finish();
			return true;
		}
		return false;
	}
}
