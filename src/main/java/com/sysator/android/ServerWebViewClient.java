package com.sysator.android;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 
 * <code>ServerWebViewClient</code> class objects are used by the webview
 * switching web pages within this webview
 *
 */
final class ServerWebViewClient extends WebViewClient {
	final ServerInteractionWebViewActivity activity;
	
	ServerWebViewClient(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Every link is loaded in this same web view. Returning true stops the system from handing
		// the URL elsewhere.
		view.loadUrl(url);

		return true;
	}
	
}
