package com.google.android.apps.analytics;

/**
 * STAND-IN for the analytics SDK, which is not served: only the tracker instance.
 */
public class GoogleAnalyticsTracker {
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}
}
