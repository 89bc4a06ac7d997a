package com.sysator.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the overlay's page loading progress in its progress bar.
 */
final class OverlayChromeClient extends WebChromeClient {
	final WebViewOverlay overlay;

	OverlayChromeClient(WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onProgressChanged(WebView view, int progress) {
		// Until a bar is set, progress is dropped; a horizontal bar's default max of 100 matches
		// the 0 to 100 reported.
		if (overlay.progressBar != null)
			overlay.progressBar.setProgress(progress);
	}
}
