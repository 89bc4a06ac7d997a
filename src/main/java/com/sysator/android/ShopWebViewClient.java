/*
 * Shop web view client that shows every requested URL in the activity's URL bar and hands mailto
 * links to an email app.
 */
package com.sysator.android;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ShopWebViewClient extends WebViewClient {
	final ShopActivity activity;

	ShopWebViewClient(ShopActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public final void onPageFinished(WebView View, String url) {
		
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		boolean overriden = false;
		activity.urlBar.setText(url);

		if (url.startsWith("mailto:")) {
			String uri = url.substring(7);
			String[] recipients = { uri };
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_EMAIL, recipients);
			intent.setType("message/rfc822");
			activity.startActivity(Intent.createChooser(intent, "Title:"));
			overriden = true;
		}

		return overriden;
	}
}
