package com.sysator.android;

import android.content.Intent;
import android.net.Uri;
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
		// Links to the start page's server (same scheme, host and port) load in this web view,
		// whose pages reach the native bridge; other links open in the browser. Returning true
		// stops the web view from loading the URL itself.
		Uri link = Uri.parse(url);
		if (SignInWebViewClient.sameServer(Uri.parse(activity.getIntent().getStringExtra("ServerInteractionWebViewActivityUrl")), link))
			view.loadUrl(url);
		else
			activity.startActivity(new Intent(Intent.ACTION_VIEW, link));

		return true;
	}
	
}
