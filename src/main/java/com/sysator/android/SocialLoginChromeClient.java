/*
 * Drives the social login progress bar from page loading progress. Once an authentication page on
 * either provider host has fully loaded, it clears all cookies and sends a back key to the
 * activity. A progress report is ignored when the bar, the view or the view's URL is null.
 */
package com.sysator.android;

import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class SocialLoginChromeClient extends WebChromeClient {
	final SocialNetworkLoginActivity activity;

	SocialLoginChromeClient(SocialNetworkLoginActivity activity) {
		super();
		this.activity = activity;
		
	}
	
	@Override
	public final void onProgressChanged(WebView view, int progress) {

		if (activity.progressBar != null && view != null) {
			if (view.getUrl() != null) {

				if (progress < 100
						&& activity.progressBar.getVisibility() == View.GONE) {
					activity.progressBar.setVisibility(View.VISIBLE);
				}

				activity.progressBar.setProgress(progress);
				// At 100, the bar is reset to 0 and hidden whether or not the URL matched an
				// authentication path.
				if (progress == 100) {

					// clear cookies if authentication is done
					if ((SocialNetworkLoginActivity.getApiLevel() >= Build.VERSION_CODES.FROYO)
							&& (view.getUrl()
									.startsWith(
											"http://sn.provider.example/nasa/authentication/") || view
									.getUrl()
									.startsWith(
											"http://services.provider.example/nasa/authentication/"))) {

						// Runs only at API level 8 (FROYO) or above and only for URLs under either
						// authentication path. After the cookies are removed, KEYCODE_BACK is
						// passed to onKeyUp with no event.
						CookieSyncManager.createInstance(activity);
						CookieManager.getInstance().removeAllCookie();
						activity.onKeyUp(KeyEvent.KEYCODE_BACK, null);
					}
					activity.progressBar.setProgress(0);
					activity.progressBar.setVisibility(View.GONE);
				}
			}
		}
	}
}
