package com.sysator.android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.mappy.androidpagesjaunes.R;

/**
 * <code>LoadingChromeClient</code> objects show the page loading
 * progress in the title and progress bar of the hosting activity
 * 
 */
final class LoadingChromeClient extends WebChromeClient {

	final ServerInteractionWebViewActivity activity;
	
	LoadingChromeClient(ServerInteractionWebViewActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {
		activity.setTitle("Loading...");
		// the window progress bar runs from 0 to 10000, the web view reports 0 to 100
		activity.setProgress(progress * 100);
		// The title goes back to the app name only once the page has fully loaded.
		if (progress == 100) {
			activity.setTitle(R.string.app_name);
		}

	}
}
