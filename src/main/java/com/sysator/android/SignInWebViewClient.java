package com.sysator.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class SignInWebViewClient extends WebViewClient {
	final SignInWebViewActivity activity;
	Intent intent = new Intent();

	SignInWebViewClient(SignInWebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);

		return true;
	}

	@Override
	public final void onLoadResource(WebView view, String url) {

		try {
			// Registration results are detected from resource URLs. The skip path cancels, and the
			// callback path of the sign-in server returns the session and user to the caller with
			// result 1.
			if (url.contains("/v11registration_skip")) {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			} else if (url.contains("/v11registration_callback")
					&& sameServer(Uri.parse(activity.getIntent().getStringExtra("SignInWebViewActivityUrl")), Uri.parse(url))) {
				String sessionId = Uri.parse(url).getQueryParameter(
						"SESSION_ID");
				String userName = Uri.parse(url).getQueryParameter(
						"USERNAME");
				intent.putExtra("SessionId", sessionId);
				intent.putExtra("Username", userName);
				activity.setResult(1, intent);
				activity.finish();
			} else if (url.contains("/v11registration_header")) {
				String tabName = Uri.parse(url).getQueryParameter(
						"NAME");
				if (tabName != null) {
					// Plus signs in the tab name are turned into spaces before display.
					tabName = tabName.replaceAll("\\+", " ");
					activity.titleView.setText(tabName);
				}
			}
		} catch (NullPointerException npe) {
			// ignored: the page may not be ready yet
		}

	}

	/** Whether the link has the same scheme, host and port as the page a screen was opened with. */
	static boolean sameServer(Uri page, Uri link) {
		return page.getScheme().equals(link.getScheme()) && page.getEncodedAuthority().equals(link.getEncodedAuthority());
	}

}
