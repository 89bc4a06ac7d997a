/*
 * Checks how the engine's intent callbacks, each a numeric type with an integer and some strings,
 * turn into platform actions: started activities, dialogs, a toast, a notification, a popup,
 * sensor and GPS listeners, a banner and a billboard dialog. setUp runs launch before every test
 * to get an activity with an orientation sensor, and tearDown clears the shared statics through
 * reset. Effects are read only after idle, since they are expected on the main looper. next drains
 * Robolectric's list of started activities into a stack so they come back in the order they were
 * made, and tests that need engine calls bring the engine up first with runEngine.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static com.sysator.android.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.hardware.*;
import android.os.Looper;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.mappy.androidpagesjaunes.R;
import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.ui.SASAdView;
import com.sun.net.httpserver.HttpServer;
import com.sysator.app_template.NDriveAppTemplateActivity;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;
import java.util.stream.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class IntentCallbackTest {
	/**
	 * The activity of the current test. versionCheckOfTheStartShowsTheBillboard replaces it with a
	 * second launch so later checks read that one.
	 */
	MainActivity a;

	/** The launcher behind the licence, with an orientation sensor, Libnav.instance and its activity set. */
	static MainActivity launch() {
		Start.withStorage();
		ActivityController<NDriveAppTemplateActivity> c = Robolectric.buildActivity(NDriveAppTemplateActivity.class);
		// The sensor is added before setup, so the activity finds an orientation sensor when it
		// starts; dialogToastGpsSensorsAndRefresh counts on one listener being registered later.
		shadowOf((SensorManager) c.get().getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		MainActivity a = Start.allow(c.setup().get());
		idle();
		return a;
	}

	static void runEngine(MainActivity a) throws InterruptedException {
		SurfaceHolder h = a.mainView.getHolder();
		// Creating the surface and then sizing it, here to 120 by 80, lets the engine start; await
		// then waits until it reports running.
		a.mainView.surfaceCreated(h);
		a.mainView.surfaceChanged(h, 4, 120, 80);
		await(Libnav::isRunning);
	}

	/**
	 * Polls up to 250 times, 20 ms apart, idling the main looper each time so work posted there
	 * can make the condition true. That is about 5 s before the final assertion fails.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	/** The engine calls of the journal that begin with prefix. */
	static String calls(String prefix) {
		// Each journal line is one call; matching lines are joined with spaces, the form of the
		// expected strings in the tests.
		return Stream.of(EngineJournal.read().split("\n")).filter(l -> l.startsWith(prefix)).collect(Collectors.joining(" "));
	}

	static boolean shown(String message) {
		// String.valueOf turns a missing message into "null", which no looked-for message equals,
		// so such dialogs are skipped without a null check.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return true;
		return false;
	}

	@Before
	public void setUp() {
		a = launch();
	}

	@After
	public void tearDown() {
		reset();
	}

	/** Clears the statics these tests set. */
	static void reset() {
		Start.reset();
		// These statics outlive a test and would otherwise leak into the next one.
		SensorsReceiver.compassAvailable = false;
		BillingService.marketService = null;
	}

	/**
	 * Kept across calls to next within one test, since a single drain can fetch several starts.
	 */
	final ArrayDeque<IntentForResult> started = new ArrayDeque<>();

	/** The next activity started, in the order they were started (Robolectric hands out the last first). */
	Intent next(int requestCode, String screen, String extra, Object value) {
		// Pushing reverses Robolectric's order so the earliest start ends up on top. Starts pushed
		// by a later drain sit above any left over, so each test fires all its callbacks before
		// its first next.
		for (IntentForResult r; (r = shadowOf(a).getNextStartedActivityForResult()) != null;)
			started.push(r);
		// An empty stack makes pop throw NoSuchElementException, failing the test when fewer
		// activities started than expected.
		IntentForResult r = started.pop();
		// Robolectric records a plain startActivity with request code -1.
		assertEquals(requestCode, r.requestCode);
		if (screen != null)
			assertEquals("com.sysator.app_template/.".concat(screen), r.intent.getComponent().flattenToShortString());
		if (extra != null)
			assertEquals(value, r.intent.getExtras().get(extra));
		return r.intent;
	}

	@Test
	public void linkDialSmsAndMailStartTheirActivities() {
		// Types 1, 2, 3, 5 and 18 become a web link, a dial, an SMS and two mail choosers; only
		// type 18 carries a body, its third string.
		Libnav.intentCallback(1, 0, "http://example.com/", "");
		Libnav.intentCallback(2, 0, "tel:123", "");
		Libnav.intentCallback3(3, 0, "0601", "hello", "");
		Libnav.intentCallback(5, 0, "a@b.c", "");
		Libnav.intentCallback4(18, 0, "a@b.c", "", "Body", "");
		idle();
		assertEquals("http://example.com/", next(-1, null, null, null).getDataString());
		assertEquals(Intent.ACTION_DIAL, next(-1, null, null, null).getAction());
		assertEquals("vnd.android-dir/mms-sms", next(-1, null, "address", "0601").getType());
		for (int i = 0; i < 2; i++) {
			Intent chooser = next(-1, null, Intent.EXTRA_TITLE, a.getString(R.string.MailChooserTitle));
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("message/rfc822", mail.getType());
			assertArrayEquals(new String[] { "a@b.c" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
			assertEquals(i == 0 ? null : "Body", mail.getStringExtra(Intent.EXTRA_TEXT));
		}
	}

	@Test
	public void webScreensStartInTheAppPackage() {
		// Type 8 sets the default locale to the one it is given, so the old locale is restored for
		// later tests.
		Locale locale = Locale.getDefault();
		try {
			Libnav.intentCallback(21, 0, "http://w/", "");
			Libnav.intentCallback(22, 0, "http://b/", "");
			Libnav.intentCallback(23, 0, "http://s/", "");
			Libnav.intentCallback4(8, 0, "http://in/", "40", "fr_FR", "sid");
			// Type 16 passes its integer, here 2, on as the social network service and also keeps
			// it on the activity.
			Libnav.intentCallback(16, 2, "http://login/", "Head");
			// Type 33's integer becomes the menu index and its second string the button list.
			Libnav.intentCallback(33, 1, "Share", "a;b;c");
			idle();
			next(-1, "WebViewActivity", "WebViewActivityUrl", "http://w/");
			next(8, "BouyguesWebViewActivity", "com.sysator.android.BouyguesWebViewUrl", "http://b/");
			next(9, "ServerInteractionWebViewActivity", "ServerInteractionWebViewActivityUrl", "http://s/");
			Intent in = next(12, "SignInWebViewActivity", "SignInWebViewActivitySessionId", "sid");
			assertEquals("40", in.getStringExtra("SignInWebViewActivityHeaderHeight"));
			assertEquals(Locale.FRANCE, Locale.getDefault());
			next(7, "SocialNetworkLoginActivity", "com.sysator.android.SocialNetworkService", 2);
			assertEquals(2, a.socialNetworkService);
			assertEquals("a;b;c", next(11, "MappyShareBP", "MenuIndex", 1).getStringExtra("ButtonList"));
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void buyOpensTheShopOrFollowsTheBillingState() throws Exception {
		// Without InApp the second string decides the cancel popup: Microsite leaves the extra
		// out, while Link sets it to false.
		Libnav.intentCallback3(6, 0, "http://shop/", "Microsite", "");
		Libnav.intentCallback3(6, 0, "http://shop/", "Link", "");
		idle();
		assertNull(next(3, "ShopActivity", "com.sysator.android.BuyUrl", "http://shop/").getStringExtra("com.sysator.android.UseCancelPopup"));
		next(3, "ShopActivity", "com.sysator.android.UseCancelPopup", "false");

		// The billing path is checked with the engine running.
		runEngine(a);
		// UNDEFINED: parked while the market stand-in is asked; it answers "unsupported": the shop opens
		Libnav.intentCallback3(6, 0, "http://shop/", "InApp", "item1");
		idle();
		// The support check shows its dialog, and once the answer arrives the progress dialog and
		// the pending message are both cleared.
		assertTrue(shown(a.getString(R.string.CheckInAppBillingSupport)));
		assertNull(a.billingProgressDialog);
		assertEquals(Libnav.IN_APP_BILLING.NOT_SUPPORT, Libnav.getInAppBillingState());
		assertNull(a.pendingBillingMessage);
		next(3, "ShopActivity", "com.sysator.android.BuyUrl", "http://shop/");

		// With billing supported the shop is not opened; the purchase-not-existing message is
		// shown instead.
		Libnav.setInAppBillingState(Libnav.IN_APP_BILLING.SUPPORT);
		Libnav.intentCallback3(6, 0, "http://shop/", "InApp", "item1");
		idle();
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		assertTrue(shown(a.getString(R.string.PurchaseNotExisteMessage)));
	}

	@Test
	public void dialogToastGpsSensorsAndRefresh() throws Exception {
		GpsReceiver gps = Application.getGpsReceiver();
		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		// Type 20 shows the compass calibration dialog, 10 opens location settings with request
		// code 10, 9 with 0 stops GPS updates and 19 with 1 registers one sensor listener; the
		// block below reverses both flags.
		Libnav.intentCallback(20, 0, "", "");
		Libnav.intentCallback(10, 0, "", "");
		Libnav.intentCallback(9, 0, "", "");
		Libnav.intentCallback(19, 1, "", "");
		idle();
		assertTrue(shown(a.getString(R.string.CompassCalibrationMessage)));
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next(10, null, null, null).getAction());
		assertEquals(a.getString(R.string.BackToReturn), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(gps.locationManager).getLocationUpdateListeners().contains(gps));
		assertEquals(1, shadowOf(sensors).getListeners().size());

		Libnav.intentCallback(9, 1, "", "");
		Libnav.intentCallback(19, 0, "", "");
		idle();
		assertTrue(shadowOf(gps.locationManager).getLocationUpdateListeners().contains(gps));
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		// Turning the compass off sends the engine -1.0 as the compass value.
		assertEquals("onCompassSensorValuesChanged(-1.0,0)", calls("onCompass"));

		runEngine(a);
		// Cleared so only the refresh caused by type 17 is matched.
		EngineJournal.clear();
		Libnav.intentCallback(17, 0, "", "");
		idle();
		assertEquals("refreshScreen()", calls("refreshScreen"));
	}

	@Test
	public void notificationAndPopupShownAndRemoved() {
		// Type 11 posts its text as notification id 1, type 12 shows a popup with its text and
		// type 13 dismisses it; the 40 given to type 12 is not checked here.
		Libnav.intentCallback(11, 0, "Turn left", "");
		Libnav.intentCallback(12, 40, "Radar", "");
		idle();
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Turn left", shadowOf(nm).getNotification(1).extras.getString("android.text"));
		PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertEquals("Radar", ((TextView) popup.getContentView()).getText().toString());
		Libnav.intentCallback(13, 0, "", "");
		idle();
		assertFalse(popup.isShowing());
	}

	/**
	 * Sets infoDialog to null first, so a dialog left over from an earlier call cannot count as
	 * shown. Returns the counter file followed by whether this call showed the dialog.
	 */
	String billboard(int param) {
		a.infoDialog = null;
		Libnav.intentCallback(14, param, "Info", "http://billboard.example/page");
		idle();
		String file = Application.readFile(Application.getDataPath() + "/billboard.csv");
		return file + (a.infoDialog != null && a.infoDialog.isShowing() ? " shown" : " hidden");
	}

	@Test
	public void billboardCounterFile() throws Exception {
		// With no file, the first showing for id 7 writes 7;3 and the next 7;2. A file that reads
		// 7;1 keeps the dialog hidden and is left unchanged, and a different id, 8, starts again
		// at 8;3.
		File file = new File(Application.getDataPath(), "billboard.csv");
		file.delete();
		assertEquals("7;3 shown", billboard(7));
		assertEquals("7;2 shown", billboard(7));
		Files.write(file.toPath(), "7;1".getBytes());
		assertEquals("7;1 hidden", billboard(7));
		assertEquals("8;3 shown", billboard(8));
	}

	@Test
	public void requestsAndUnknownTypes() throws Exception {
		// Type 36 resolves the host name and reports it as nameResolved with its addresses,
		// awaited below; 99 only logs that it is not valid.
		Libnav.intentCallback(36, 0, "localhost", "");
		Libnav.intentCallback(15, 0, "", "");
		Libnav.intentCallback(99, 0, "", "");
		await(() -> calls("nameResolved(localhost,[").contains("127.0.0.1"));
		assertEquals("== 99 is not a valid intent type\n", ShadowLog.getLogsForTag("libnav").stream()
				.map(l -> l.msg).filter(m -> m.contains("valid intent")).collect(Collectors.joining()));
	}

	@Test
	public void versionCheckOfTheStartShowsTheBillboard() throws Exception {
		Start.join(BillboardFetcher.class, 5000); // setUp's, for an unknown host: it ends quietly
		idle();
		assertNull(a.infoDialog);
		String[] asked = new String[1];
		// Port 0 picks a free port. Setting it as the HTTP proxy sends the billboard request here,
		// whatever host it names.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/otastore/billboard", x -> {
			asked[0] = x.getRequestURI().toString();
			// The page gives the title, the billboard URL and epoch 5, which becomes the id in the
			// counter file as 5;3.
			byte[] page = "<Title>News</Title>\n<BillboardUrl> http://billboard.example/n </BillboardUrl>\n<epoch>5</epoch>\n".getBytes();
			x.sendResponseHeaders(200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		server.start();
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
			MainActivity launched = Start.launch().get();
			Start.join(BillboardFetcher.class, 5000);
			assertNull("asked before the engine and its activity exist", asked[0]);
			// Only once the start is allowed does the fetch run; await then waits for the dialog
			// it opens.
			a = Start.allow(launched);
			await(() -> a.infoDialog != null);
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			server.stop(0);
		}
		assertTrue(asked[0].startsWith("http://billboard.example/otastore/billboard?id=&model=ANDROID&"));
		assertEquals("5;3", Application.readFile(Application.getDataPath() + "/billboard.csv"));
		assertEquals("News", shadowOf(a.infoDialog).getTitle());
		a.infoDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(a.infoDialog.isShowing());
	}

	@Test
	public void bannerShownLoadedReloadedAndHidden() {
		int[] loads = { 0 };
		SASAdView.AdResponseHandler handler = a.bannerResponseHandler;
		// Wraps the activity's handler so completed loads are counted and still passed on.
		a.bannerResponseHandler = new SASAdView.AdResponseHandler() {
			public void adLoadingCompleted(SASAdElement ad) {
				loads[0]++;
				handler.adLoadingCompleted(ad);
			}

			public void adLoadingFailed(Exception e) {
			}
		};
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Type 34 shows the banner and loads it at once. With the looper's clock moved by hand the
		// next load comes exactly 60 s later: none at 59 s, one at 60 s.
		Libnav.intentCallback(34, 7, "page", "");
		idle();
		assertEquals(View.VISIBLE, a.bannerView.getVisibility());
		assertEquals(1, loads[0]);
		looper.idleFor(Duration.ofSeconds(59));
		assertEquals(1, loads[0]);
		looper.idleFor(Duration.ofSeconds(1));
		assertEquals(2, loads[0]);
		// Type 35 hides the banner and stops its timer, so 180 more seconds bring no further load.
		Libnav.intentCallback(35, 0, "", "");
		idle();
		assertEquals(View.GONE, a.bannerView.getVisibility());
		looper.idleFor(Duration.ofSeconds(180));
		assertEquals(2, loads[0]);
	}
}
