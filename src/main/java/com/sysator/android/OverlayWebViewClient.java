package com.sysator.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Loads the overlay's links through rewriteUrl and reports the home page when a page finishes.
 */
final class OverlayWebViewClient extends WebViewClient {
	final WebViewOverlay overlay;

	OverlayWebViewClient(WebViewOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link is rewritten first, and it loads in the overlay.
		view.loadUrl(overlay.rewriteUrl(url));
		// true stops the web view from also loading the original URL.
		return true;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		// Called for each page that finishes, links included.
		overlay.checkHomePage(url);
	}
}
