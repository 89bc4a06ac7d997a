/*
 * Shows the sign-in progress bar while a page loads and hides it once progress reaches 100.
 */
package com.sysator.android;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SignInChromeClient extends WebChromeClient {
	final SignInWebViewActivity activity;
	SignInChromeClient(SignInWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {

		// A finished load leaves the bar GONE, so the bar is made visible again when a new load
		// reports less than 100.
		if (progress < 100 && activity.progressBar.getVisibility() == View.GONE) {
			activity.progressBar.setVisibility(View.VISIBLE);
		}
		activity.progressBar.setProgress(progress);
		if (progress >= 100) {
			activity.progressBar.setVisibility(View.GONE);
		}

	}
}
