/*
 * Mirrors page loading progress, from 0 to 100, on the shop activity's progress bar.
 */
package com.sysator.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ShopChromeClient extends WebChromeClient {

	final ShopActivity activity;

	ShopChromeClient(ShopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {

		// A finished load resets the bar to 0 instead of leaving it full.
		if (progress == 100) {
			activity.progressBar.setProgress(0);
		} else {
			activity.progressBar.setProgress(progress );
		}
	}
}
