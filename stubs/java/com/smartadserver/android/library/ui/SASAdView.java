package com.smartadserver.android.library.ui;

import android.content.Context;
import android.view.View;

import com.smartadserver.android.library.model.SASAdElement;

/**
 * STAND-IN for the ad service's banner view: a plain view whose loadAd hands an empty ad to the
 * handler; no ad server is called.
 */
public class SASAdView extends View {
	public interface AdResponseHandler {
		void adLoadingCompleted(SASAdElement adElement);

		void adLoadingFailed(Exception exception);
	}

	public SASAdView(Context context) {
		super(context);
	}

	public void reset() {
	}

	public void loadAd(int siteId, String pageId, int formatId, boolean master, String target, AdResponseHandler handler) {
		// Synchronous here; real loading is asynchronous.
		handler.adLoadingCompleted(new SASAdElement());
	}
}
