/*
 * Web view client for social login that routes every link into the activity's own web view.
 */
package com.sysator.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * <code>SocialLoginWebViewClient</code> classes keep every page
 * loaded inside the activity's webview
 * 
 */
final class SocialLoginWebViewClient extends WebViewClient {
	final SocialNetworkLoginActivity activity;

	SocialLoginWebViewClient(SocialNetworkLoginActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Loads through activity.webView, not the view argument. Returning true cancels the
		// original navigation, so the URL is loaded only once.
		activity.webView.loadUrl(url);

		return true;
	}
}
