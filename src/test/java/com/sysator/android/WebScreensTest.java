/*
 * Opens each web screen of the app package by class name with its extras. For each screen it
 * checks what is loaded, how the WebViewClient, WebChromeClient and JavaScript bridges react,
 * which dialogs back and quit raise, and the result the screen finishes with. Helpers build the
 * activities, reach the WebView shadow, answer the latest dialog and check how a screen ended. The
 * last tests hand those results to MainActivity and check the engine call each one produces in the
 * journal, and that the bridge methods stay reachable from pages.
 */
package com.sysator.android;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_MENU;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static com.sysator.android.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.mappy.androidpagesjaunes.R;
import com.sun.net.httpserver.HttpServer;
import com.sysator.app_template.NDriveAppTemplateActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** Web screens and share menu, started as IntentMessageHandler starts them; their results. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {
	/**
	 * Sign-in pages are named by appending to SIGN_IN, e.g. SIGN_IN + "_callback", and the
	 * screen's WebViewClient matches them that way.
	 */
	static final String BUY = "https://store.example/buy", SIGN_IN = "https://id.example/v11registration",
			LOGIN = "http://sn.provider.example/nasa/login";

	/** The app package's screen with extras given as name, value. */
	static <T extends Activity> T open(String screen, Object... extras) {
		Intent intent = new Intent().setClassName("com.sysator.app_template", "com.sysator.app_template." + screen);
		// Extras come in name, value pairs: an Integer becomes an int extra, and anything else,
		// null included, a String extra, so shop(null) sends a null UseCancelPopup.
		for (int i = 0; i < extras.length; i += 2)
			if (extras[i + 1] instanceof Integer) intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
			else intent.putExtra((String) extras[i], (String) extras[i + 1]);
		try {
			// Loads the class named in the intent and takes it through create, start and resume;
			// the cast to T is unchecked, so a wrong T fails only where the result is used.
			return (T) Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * A null useCancelPopup keeps the cancel dialog; "False" makes back and menu finish at once,
	 * as the back test shows.
	 */
	static ShopActivity shop(String useCancelPopup) {
		return open("ShopActivity", "com.sysator.android.BuyUrl", BUY, "com.sysator.android.UseCancelPopup", useCancelPopup);
	}

	/**
	 * Every extra is a string, the header height included; the screen shows it as 48 pixels.
	 */
	static SignInWebViewActivity signIn(String url, String sessionId) {
		return open("SignInWebViewActivity", "SignInWebViewActivityUrl", url, "SignInWebViewActivityHeaderHeight", "48",
				"SignInWebViewActivityLocale", "fr_FR", "SignInWebViewActivitySessionId", sessionId);
	}

	static SocialNetworkLoginActivity social() {
		return open("SocialNetworkLoginActivity", "com.sysator.android.SocialNetworkLoginURL", LOGIN,
				"com.sysator.android.SocialNetworkHeaderText", "Sign in");
	}

	static ServerInteractionWebViewActivity server() {
		return open("ServerInteractionWebViewActivity", "ServerInteractionWebViewActivityUrl", "https://my.example/products");
	}

	static BouyguesWebViewActivity bouygues() {
		return open("BouyguesWebViewActivity", "com.sysator.android.BouyguesWebViewUrl", "https://op.example/login");
	}

	/**
	 * The object a shop page reaches under the name "shop".
	 */
	static ShopCallbackBridge bridge(Activity a) { return (ShopCallbackBridge) web(a).getJavascriptInterface("shop"); }
	static WebView view(Activity a) { return (WebView) a.findViewById(R.id.webview); }
	static ShadowWebView web(Activity a) { return shadowOf(view(a)); }
	static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }
	/**
	 * The screen ended if finish was called and its result code matches.
	 */
	static void ends(Activity a, int result) {
		assertTrue(a.isFinishing());
		assertEquals(result, shadowOf(a).getResultCode());
	}

	/** The dialog showing must ask the question; it is answered with the button. */
	static void answer(Activity a, int question, int button) {
		// Runs posted work so the dialog is showing, checks its message, clicks the button, then
		// runs the work the click posts.
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(a.getString(question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void shopLoadsTheBuyUrlFollowsLinksAndReturnsBridgeResults() {
		ShopActivity shop = shop(null);
		assertEquals(BUY, web(shop).getLastLoadedUrl());
		assertEquals(BUY, shop.urlBar.getText().toString());
		WebViewClient client = web(shop).getWebViewClient();
		// Store links return false, so the WebView loads them itself, and the URL bar follows.
		assertFalse(client.shouldOverrideUrlLoading(view(shop), "https://store.example/terms"));
		assertEquals("https://store.example/terms", shop.urlBar.getText().toString());
		// mailto is handled by the screen (true), which starts an activity whose EXTRA_INTENT
		// carries the address as EXTRA_EMAIL.
		assertTrue(client.shouldOverrideUrlLoading(view(shop), "mailto:help@store.example"));
		Intent mail = shadowOf(shop).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "help@store.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

		// purchaseCompleted only sets result 1; installPurchases finishes with 2 and
		// cancelPurchase with 0.
		bridge(shop).purchaseCompleted();
		assertFalse(shop.isFinishing());
		assertEquals(1, shadowOf(shop).getResultCode());
		bridge(shop).installPurchases();
		ends(shop, 2);
		shop = shop(null);
		bridge(shop).cancelPurchase();
		ends(shop, 0);
	}

	@Test
	public void shopBackAndMenuFollowHistoryCancelPopupAndPurchaseState() {
		ShopActivity shop = shop(null);
		// With history, back goes back in the page and asks nothing.
		web(shop).setCanGoBack(true);
		shop.onKeyUp(KEYCODE_BACK, null);
		assertEquals(1, web(shop).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		web(shop).setCanGoBack(false);
		shop.onKeyUp(KEYCODE_BACK, null);
		// Without history, back asks whether to cancel the purchase; No keeps the screen.
		answer(shop, R.string.CancelPurchaseQuestion, BUTTON_NEGATIVE);
		shop.findViewById(R.id.quit).performClick(); // the menu key
		answer(shop, R.string.CancelPurchaseQuestion, BUTTON_NEGATIVE);
		// After a completed purchase the question becomes installing later; No keeps the screen,
		// and Yes ends it with result 1, set by purchaseCompleted.
		bridge(shop).purchaseCompleted();
		shop.findViewById(R.id.quit).performClick();
		answer(shop, R.string.InstallLaterQuestion, BUTTON_NEGATIVE);
		assertFalse(shop.isFinishing());
		shop.onKeyUp(KEYCODE_MENU, null);
		answer(shop, R.string.InstallLaterQuestion, BUTTON_POSITIVE);
		ends(shop, 1);

		shop = shop(null);
		shop.onKeyUp(KEYCODE_BACK, null);
		answer(shop, R.string.CancelPurchaseQuestion, BUTTON_POSITIVE);
		ends(shop, RESULT_CANCELED);
		// With UseCancelPopup "False", both keys finish at once with no dialog.
		for (int key : new int[] { KEYCODE_BACK, KEYCODE_MENU }) {
			shop = shop("False");
			shop.onKeyUp(key, null);
			assertTrue(shop.isFinishing());
		}
	}

	@Test
	public void signInShowsThePageTitleAndReturnsTheSession() {
		SignInWebViewActivity a = signIn(SIGN_IN, null);
		assertEquals(SIGN_IN, web(a).getLastLoadedUrl());
		// The header height comes from the HeaderHeight extra.
		assertEquals(48, a.findViewById(R.id.header).getLayoutParams().height);
		WebViewClient client = web(a).getWebViewClient();
		// A _header resource sets the title from NAME, with + decoded to a space.
		client.onLoadResource(view(a), SIGN_IN + "_header?NAME=My+Account");
		assertEquals("My Account", text(a, R.id.title));
		// ads.example differs from SIGN_IN in host, and the next URL in scheme, so neither ends
		// the screen.
		client.onLoadResource(view(a), "https://ads.example/v11registration_callback?SESSION_ID=s2&USERNAME=ann");
		client.onLoadResource(view(a), "http://id.example/v11registration_callback?SESSION_ID=s2&USERNAME=ann");
		assertFalse(a.isFinishing()); // only the sign-in server's callback ends the sign-in
		// The real callback finishes with result 1 and hands SESSION_ID and USERNAME back as
		// SessionId and Username.
		client.onLoadResource(view(a), SIGN_IN + "_callback?SESSION_ID=s1&USERNAME=bob");
		ends(a, 1);
		assertEquals("s1", shadowOf(a).getResultIntent().getStringExtra("SessionId"));
		assertEquals("bob", shadowOf(a).getResultIntent().getStringExtra("Username"));
	}

	@Test
	public void signInSkipsKeepsLinksInsideAndAsksBeforeCancellingTheLoadTask() throws Exception {
		SignInWebViewActivity a = signIn(SIGN_IN, "");
		WebViewClient client = web(a).getWebViewClient();
		// Links inside the sign-in site are loaded by the screen itself and reported as handled.
		assertTrue(client.shouldOverrideUrlLoading(view(a), "https://id.example/form"));
		assertEquals("https://id.example/form", web(a).getLastLoadedUrl());
		// A _header without NAME leaves the title empty and the screen open.
		client.onLoadResource(view(a), SIGN_IN + "_header");
		assertEquals("", text(a, R.id.title));
		assertFalse(a.isFinishing());
		// _skip, query and all, cancels the sign-in.
		client.onLoadResource(view(a), SIGN_IN + "_skip?x=1");
		ends(a, RESULT_CANCELED);

		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) { // never answers
			// With a session id the screen loads through its loadTask; the socket never accepts,
			// so the task stays running while quit is tried.
			a = signIn("http://127.0.0.1:" + silent.getLocalPort() + "/register", "s1");
			a.findViewById(R.id.quit).performClick();
			answer(a, R.string.ExitApplication, BUTTON_NEGATIVE);
			// No leaves both the screen and the load task running.
			assertFalse(a.isFinishing() || a.loadTask.isCancelled());
			a.findViewById(R.id.quit).performClick();
			answer(a, R.string.ExitApplication, BUTTON_POSITIVE);
			// Yes cancels the task, then finishes with RESULT_CANCELED.
			assertTrue(a.loadTask.isCancelled());
			ends(a, RESULT_CANCELED);
		}
	}

	@Test
	public void signInPostsItsJsonAndShowsTheAnswerButNotAnError() throws Exception {
		List<String> received = new CopyOnWriteArrayList<>();
		// Loopback server on a free port; the handler records each request's content type and
		// body, and answers 500 on /fail and 200 elsewhere with the same small page.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", x -> {
			received.add(x.getRequestHeaders().getFirst("Content-type") + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			byte[] page = "<p>Welcome</p>".getBytes("UTF-8");
			x.sendResponseHeaders(x.getRequestURI().getPath().equals("/fail") ? 500 : 200, page.length);
			x.getResponseBody().write(page);
			x.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			SignInWebViewActivity a = signIn(base + "/register", "s1");
			awaitPost(a);
			// The session id and locale extras are posted as JSON, and the answer is shown with
			// the posted URL as its base.
			assertEquals("application/json {\"SessionId\":\"s1\",\"Locale\":\"fr_FR\"}", received.get(0));
			assertEquals(base + "/register", web(a).getLastLoadDataWithBaseURL().baseUrl);
			assertEquals("<p>Welcome</p>", web(a).getLastLoadDataWithBaseURL().data);

			a = signIn(base + "/fail", "s1");
			awaitPost(a);
			// The /fail request was made, but its 500 answer loads nothing.
			assertEquals(2, received.size());
			assertNull(web(a).getLastLoadDataWithBaseURL());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * At most 200 rounds of 25 ms (5 s); idle lets the task's completion work run on the main
	 * looper.
	 */
	static void awaitPost(SignInWebViewActivity a) throws InterruptedException {
		for (int i = 0; i < 200 && a.loadTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
			Thread.sleep(25);
			idle();
		}
		assertEquals(AsyncTask.Status.FINISHED, a.loadTask.getStatus());
	}

	@Test
	public void socialLoginEndsWhenTheAuthenticationPageIsLoaded() {
		SocialNetworkLoginActivity a = social();
		assertEquals(LOGIN, web(a).getLastLoadedUrl());
		assertEquals("Sign in", text(a, R.id.title));
		// A cookie set before the done page must be gone once that page reaches 100 percent.
		CookieManager.getInstance().setCookie("http://sn.provider.example", "sid=1");
		String done = "http://sn.provider.example/nasa/authentication/done";
		// The authentication done page is loaded by the screen itself (true).
		assertTrue(web(a).getWebViewClient().shouldOverrideUrlLoading(view(a), done));
		assertEquals(done, web(a).getLastLoadedUrl());
		web(a).getWebChromeClient().onProgressChanged(view(a), 100);
		assertNull(CookieManager.getInstance().getCookie("http://sn.provider.example"));
		ends(a, RESULT_OK);
	}

	@Test
	public void progressBarsFollowPageLoading() {
		ShopActivity shop = shop(null);
		WebChromeClient chrome = web(shop).getWebChromeClient();
		// The shop's bar shows the percentage and drops to 0 when loading ends.
		chrome.onProgressChanged(view(shop), 60);
		assertEquals(60, shop.progressBar.getProgress());
		chrome.onProgressChanged(view(shop), 100);
		assertEquals(0, shop.progressBar.getProgress());

		SignInWebViewActivity signIn = signIn(SIGN_IN, null);
		chrome = web(signIn).getWebChromeClient();
		chrome.onProgressChanged(view(signIn), 30);
		assertEquals(VISIBLE, signIn.progressBar.getVisibility());
		chrome.onProgressChanged(view(signIn), 100);
		assertEquals(GONE, signIn.progressBar.getVisibility());

		SocialNetworkLoginActivity social = social();
		chrome = web(social).getWebChromeClient();
		chrome.onProgressChanged(new WebView(social), 30); // no page yet: ignored
		assertEquals(GONE, social.progressBar.getVisibility());
		chrome.onProgressChanged(view(social), 30);
		assertEquals(VISIBLE, social.progressBar.getVisibility());
		assertEquals(30, social.progressBar.getProgress());
		chrome.onProgressChanged(view(social), 100); // not the authentication page: the screen stays
		assertEquals(GONE, social.progressBar.getVisibility());
		assertEquals(0, social.progressBar.getProgress());
		assertFalse(social.isFinishing());

		ServerInteractionWebViewActivity server = server();
		chrome = web(server).getWebChromeClient();
		chrome.onProgressChanged(view(server), 50);
		// The server screen's title reads "Loading..." during loading and the app name when done.
		assertEquals("Loading...", server.getTitle().toString());
		chrome.onProgressChanged(view(server), 100);
		assertEquals(server.getString(R.string.app_name), server.getTitle().toString());
	}

	@Test
	public void serverInteractionShowsThePageAndItsBridgeReloadsProducts() {
		ServerInteractionWebViewActivity a = server();
		assertEquals("https://my.example/products", web(a).getLastLoadedUrl());
		WebViewClient client = web(a).getWebViewClient();
		// A link on the same host loads inside and returns true; another host also returns true
		// but opens a VIEW intent instead.
		assertTrue(client.shouldOverrideUrlLoading(view(a), "https://my.example/orders"));
		assertEquals("https://my.example/orders", web(a).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view(a), "https://news.example/"));
		assertEquals("https://my.example/orders", web(a).getLastLoadedUrl()); // other sites open in the browser
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " https://news.example/", browser.getAction() + " " + browser.getDataString());
		((ServerInteractionBridge) web(a).getJavascriptInterface("serverinteraction")).reloadMyProducts();
		// reloadMyProducts ends the screen with result 1.
		ends(a, 1);
	}

	@Test
	public void serverInteractionBackGoesBackOrAsksToLeave() {
		ServerInteractionWebViewActivity server = server();
		web(server).setCanGoBack(true);
		// Back is consumed; with history it goes back in the page.
		assertTrue(server.onKeyDown(KEYCODE_BACK, null));
		assertEquals(1, web(server).getGoBackInvocations());
		web(server).setCanGoBack(false);
		// Without history, back asks the exit question; No keeps the screen, and Yes from quit
		// ends it with RESULT_OK.
		server.onKeyDown(KEYCODE_BACK, null);
		answer(server, R.string.ExitApplication, BUTTON_NEGATIVE);
		assertFalse(server.isFinishing());
		server.findViewById(R.id.quit).performClick();
		answer(server, R.string.ExitApplication, BUTTON_POSITIVE);
		ends(server, RESULT_OK);
	}

	@Test
	public void bouyguesHandsUrlsToTheEngineAndEndsWhenOneIsTaken() {
		// Starts the application with storage and a cleared journal before the engine calls
		// checked below.
		Start.withStorage();
		BouyguesWebViewActivity a = bouygues();
		assertEquals("https://op.example/login", web(a).getLastLoadedUrl());
		WebViewClient client = web(a).getWebViewClient();
		// Each URL goes to processBouyguesUIDFromWeb; this one is left to the WebView and the
		// screen stays.
		assertFalse(client.shouldOverrideUrlLoading(view(a), "https://op.example/step2"));
		assertFalse(a.isFinishing());
		// This one is taken: it is reported handled and the screen finishes, and the journal holds
		// both calls in order.
		assertTrue(client.shouldOverrideUrlLoading(view(a), "https://op.example/done?uid=42"));
		assertTrue(a.isFinishing());
		assertTrue(EngineJournal.read().contains("processBouyguesUIDFromWeb(https://op.example/step2)\n"
				+ "processBouyguesUIDFromWeb(https://op.example/done?uid=42)\n"));
		a = bouygues();
		// Quit finishes without a dialog.
		a.findViewById(R.id.quit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void webPageShowsItsUrlAndQuitFinishes() {
		// WebViewActivity loads the URL given in WebViewActivityUrl.
		Activity a = open("WebViewActivity", "WebViewActivityUrl", "https://news.example/");
		assertEquals("https://news.example/", web(a).getLastLoadedUrl());
		a.findViewById(R.id.quit).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void shareMenuShowsItsOptionsAndEachReturnsItsResult() {
		int[] options = { R.id.option1, R.id.option2, R.id.option3 };
		String[] labels = { "Mail", "SMS", "Friends" };
		for (int option = 0; option < 3; option++) {
			// ButtonList is split at | into the three option labels; MenuIndex 4 comes back in the
			// result.
			Activity a = open("MappyShareBP", "MenuIndex", 4, "Title", "Share", "ButtonList", "Mail|SMS|Friends");
			assertEquals("Share", text(a, R.id.title));
			assertEquals(labels[option], text(a, options[option]));
			a.findViewById(options[option]).performClick();
			// Option i ends with result code i: Mail 0, SMS 1, Friends 2.
			ends(a, option);
			assertEquals(4, shadowOf(a).getResultIntent().getIntExtra("MenuIndex", -1));
		}
	}

	@Test
	public void eachScreenResultReachesTheEngineCallNamedForIt() {
		Start.withStorage();
		// The launcher activity, serving as the MainActivity that results are delivered to.
		MainActivity main = Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup().get();
		// the engine's buy request opens the shop, whose page ends it with result 1
		main.handleIntentCallback(6, 0, BUY, "Microsite", null, null);
		idle();
		// The shop request was started for a result; building ShopActivity from that intent gives
		// the page the buy URL.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity shop = Robolectric.buildActivity(com.sysator.app_template.ShopActivity.class, started.intent).setup().get();
		// The result purchaseFinished sets is passed back to main, where the journal expects
		// purchaseCompleted(1).
		bridge(shop).purchaseFinished();
		// Cleared after the shop run, so the check below sees only calls made by the results.
		EngineJournal.clear();
		shadowOf(main).receiveResult(started.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());

		// Request codes 7, 9 and 12 are expected to reach socialNetworkLoginCompleted,
		// handleServerInteractionResponse and handleSignInResponse; RESULT_OK is -1, hence
		// socialNetworkLoginCompleted(-1).
		main.onActivityResult(7, RESULT_OK, null);
		main.onActivityResult(9, 1, null);
		main.onActivityResult(12, 1, new Intent().putExtra("SessionId", "s1").putExtra("Username", "bob"));
		// A cancelled sign-in with no data gives handleSignInResponse(0,null,null).
		main.onActivityResult(12, RESULT_CANCELED, null);
		// the share menu's third option; BACK on the menu hands nothing on
		Activity share = open("MappyShareBP", "MenuIndex", 4, "Title", "Share", "ButtonList", "Mail|SMS|Friends");
		share.findViewById(R.id.option3).performClick();
		// Option 3 returns code 2 with MenuIndex 4, giving getMi9SdkActionSheetUrl(4,2); the
		// cancelled result on the next line must add no call.
		main.onActivityResult(11, shadowOf(share).getResultCode(), shadowOf(share).getResultIntent());
		main.onActivityResult(11, RESULT_CANCELED, null);
		String journal = EngineJournal.read();
		for (String call : new String[] { "purchaseCompleted(1)", "socialNetworkLoginCompleted(-1)",
				"handleServerInteractionResponse(1)", "handleSignInResponse(1,s1,bob)", "handleSignInResponse(0,null,null)",
				"getMi9SdkActionSheetUrl(4,2)" })
			assertTrue(call, journal.contains(call + "\n"));
		// split yields one more piece than there are occurrences, so exactly one call gives 2
		// pieces and a count of 1.
		assertEquals(1, journal.split("getMi9SdkActionSheetUrl").length - 1);
	}

	@Test
	public void pagesReachTheBridgeMethodsOfTheirScreens() throws Exception {
		// The shop and server-interaction bridges, as the pages see them.
		Object shop = bridge(shop(null)), server = web(server()).getJavascriptInterface("serverinteraction");
		for (String method : new String[] { "installPurchases", "cancelPurchase", "refuseAgreement", "purchaseCompleted", "purchaseFinished" })
			assertTrue(method, shop.getClass().getMethod(method).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(server.getClass().getMethod("reloadMyProducts").isAnnotationPresent(JavascriptInterface.class));
	}
}
