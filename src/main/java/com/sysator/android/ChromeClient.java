package com.sysator.android;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page loading progress in the window's progress bar.
 */
final class ChromeClient extends WebChromeClient {
	final Activity activity;

	ChromeClient(Activity activity) {
		this.activity = activity;
	}

	/**
	 * For example, 50 percent becomes 5000, half of the window bar.
	 */
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// the window progress bar runs from 0 to 10000, the web view reports 0 to 100
		activity.setProgress(progress * 100);
	}
}
