/*
 * Drives the main activity's web overlay through intent callbacks 30, 31 and 32 and through its
 * WebViewClient. It checks the URLs loaded, the visibility, the stacking of views and the engine
 * calls in the journal. launch() and calls() come from IntentCallbackTest, whose reset() runs
 * after each test.
 */
package com.sysator.android;

import static com.sysator.android.IntentCallbackTest.*;
import static com.sysator.android.Start.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebOverlayTest {
	MainActivity a;
	WebViewOverlay o;

	@Before
	public void setUp() {
		a = launch();
		o = a.webOverlay;
	}

	@After
	public void tearDown() {
		IntentCallbackTest.reset();
	}

	@Test
	public void overlayToFrontHomePageToBackAndBackKey() {
		ViewGroup parent = (ViewGroup) o.getParent();
		// Callback 30 shows the overlay: the URL gets ?id= with the visitor id, and the overlay
		// and its 20-pixel header become the two topmost children.
		Libnav.intentCallback(30, 100, "http://m.example/home/", "v1");
		idle();
		assertEquals("http://m.example/home/?id=v1", shadowOf(o).getLastLoadedUrl());
		assertEquals(View.VISIBLE, o.getVisibility());
		assertEquals(View.VISIBLE, a.webOverlayHeader.getVisibility());
		assertEquals(20, a.webOverlayHeader.getLayoutParams().height);
		assertEquals(o, parent.getChildAt(parent.getChildCount() - 2));
		assertEquals(a.webOverlayHeader, parent.getChildAt(parent.getChildCount() - 1));

		WebViewClient client = shadowOf(o).getWebViewClient();
		// Four finished pages produce only two engine calls, false then true.
		for (String url : new String[] { "http://m.example/home?id=v1", "http://m.example/news", "http://m.example/news/2", "http://m.example/home/" })
			client.onPageFinished(o, url);
		assertEquals("pageFinishedMi9Sdk(false) pageFinishedMi9Sdk(true)", calls("pageFinished"));

		// Callback 31 hides both views and puts the map surface back on top.
		Libnav.intentCallback(31, 0, "", "");
		idle();
		assertEquals(View.INVISIBLE, o.getVisibility());
		assertEquals(View.INVISIBLE, a.webOverlayHeader.getVisibility());
		assertEquals(a.mainView, parent.getChildAt(parent.getChildCount() - 1));

		o.backPageUrl = "http://m.example/back"; // the engine stand-in gives no BackPageUrl
		// Callback 32 makes the engine go back and loads the overlay's backPageUrl with the
		// visitor id.
		Libnav.intentCallback(32, 0, "", "");
		idle();
		assertEquals("goBack()", calls("goBack"));
		assertEquals("http://m.example/back?id=v1", shadowOf(o).getLastLoadedUrl());
	}

	@Test
	public void linksRewrittenWithVisitorIdAndPosition() {
		// When a query is already present, the id is joined with &.
		Libnav.intentCallback(30, 0, "http://m.example/home?lang=fr", "v1");
		idle();
		assertEquals("http://m.example/home?lang=fr&id=v1", shadowOf(o).getLastLoadedUrl());
		WebViewClient client = shadowOf(o).getWebViewClient();
		client.shouldOverrideUrlLoading(o, "http://m.example/a");
		assertEquals("http://m.example/a?id=v1", shadowOf(o).getLastLoadedUrl());
		Location fix = new Location("gps");
		fix.setLatitude(48.85);
		fix.setLongitude(2.35);
		// Once a GPS fix is known, rewritten links also carry lat and lng with six decimals.
		Application.getGpsReceiver().onLocationChanged(fix);
		client.shouldOverrideUrlLoading(o, "http://m.example/a?q=1");
		assertEquals("http://m.example/a?q=1&id=v1&lat=48.850000&lng=2.350000", shadowOf(o).getLastLoadedUrl());
		// A URL that already has an id is returned unchanged.
		assertEquals("http://m.example/a?id=z&lat=1", o.rewriteUrl("http://m.example/a?id=z&lat=1"));
	}
}
