/*
 * Drives in-app purchases through the billing service, its broadcast receiver, the dialogs and the
 * engine bridge under Robolectric. Market broadcasts are built here, and purchase data is signed
 * with a fresh RSA key whose public half goes into PurchaseParser.publicKey. The full test follows
 * a purchase from the engine's buy request to purchaseCompleted in the engine journal. The other
 * tests call the service or receiver directly and check pending requests, callbacks and dialogs.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static com.sysator.android.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.android.vending.a.b;
import com.mappy.androidpagesjaunes.R;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	/**
	 * Prefix of the market's action names, used both to build broadcasts and to compare actions.
	 */
	static final String PKG = "com.android.vending.billing.";

	@After
	public void tearDown() {
		// Each of these statics outlives a test, so all are restored here. The engine is reset
		// only when one is running, then its instance is dropped.
		b.answerWith(3, null);
		PurchaseParser.publicKey = "";
		BillingService.marketService = null;
		BillingService.pendingRequests.clear();
		BillingService.requestCallbacks.clear();
		BillingBridge.clearListener();
		if (Libnav.isRunning())
			Start.reset();
		Libnav.instance = null;
	}

	static AlertDialog dialog(String message) {
		// String.valueOf turns a null message into "null", so equals never sees null. When nothing
		// matches, null is returned.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())))
				return (AlertDialog) d;
		return null;
	}

	/** The market's broadcast reaches the manifest receiver; the service started for it runs. */
	static void market(Intent broadcast) {
		Application app = (Application) RuntimeEnvironment.getApplication();
		// Clearing first makes getNextStartedService return the command this broadcast caused
		// rather than an older one.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(broadcast);
		idle();
		Intent command = shadowOf(app).getNextStartedService();
		// Robolectric does not run started services, so the service is built with the command and
		// startCommand is called by hand with flags 0 and start id 7.
		Robolectric.buildService(com.sysator.app_template.BillingService.class, command).create().startCommand(0, 7);
		// Runs whatever the service posted to the main looper.
		idle();
	}

	static String[] signed(String data) throws Exception {
		// Each call makes a new 1024-bit pair and replaces publicKey, so only data from the latest
		// call verifies.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		KeyPair pair = generator.generateKeyPair();
		PurchaseParser.publicKey = Base64.getEncoder().encodeToString(pair.getPublic().getEncoded());
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(pair.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		// Returns the data and the Base64 signature of its UTF-8 bytes, in the order stateChanged
		// reads them.
		return new String[] { data, Base64.getEncoder().encodeToString(signer.sign()) };
	}

	/**
	 * A single order under notification n1 for map.fr with purchaseState 0, which fromIndex maps
	 * to PURCHASED.
	 */
	static final String ORDER = "{\"orders\":[{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"map.fr\","
			+ "\"purchaseState\":0,\"purchaseTime\":5}]}";

	static Intent stateChanged(String[] signed) {
		return new Intent(PKG + "PURCHASE_STATE_CHANGED").putExtra("inapp_signed_data", signed[0])
				.putExtra("inapp_signature", signed[1]);
	}

	@Test
	public void buyIntentWithInAppBillingReachesPurchaseCompleted() throws Exception {
		MainActivity activity = Start.allow(Start.launch().get());
		Application app = Application.getInstance();
		activity.mainView.surfaceCreated((android.view.SurfaceHolder) null);
		activity.mainView.surfaceChanged(null, 0, 200, 100);
		// The engine runs after the surface is sized. The loop polls up to 200 times, 10 ms apart,
		// about two seconds.
		for (int i = 0; i < 200 && !Libnav.isRunning(); i++)
			Thread.sleep(10);
		assertTrue(Libnav.isRunning());

		PendingIntent buyPage = PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE);
		b.answerWith(0, buyPage);
		Libnav.intentCallback3(6, 0, "http://shop", "InApp", "map.fr");
		idle();
		// The buy request must mark billing supported, leave no progress dialog and launch the buy
		// page through its IntentSender.
		assertEquals(Libnav.IN_APP_BILLING.SUPPORT, Libnav.getInAppBillingState());
		assertNull(activity.billingProgressDialog);
		assertEquals(buyPage.getIntentSender(), shadowOf(activity).getLastIntentSenderRequest().intentSender);

		market(new Intent(PKG + "IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		// IN_APP_NOTIFY for n1 must leave a GetPurchaseInfoTask asking for exactly that id.
		assertTrue(BillingService.requestCallbacks.values().stream().anyMatch(r -> r instanceof GetPurchaseInfoTask
				&& Arrays.equals(((GetPurchaseInfoTask) r).notifyIds, new String[] { "n1" })));

		market(stateChanged(signed(ORDER)));
		// A verified order must lead to a confirmation request for n1.
		assertTrue(BillingService.requestCallbacks.values().stream().anyMatch(r -> r instanceof ConfirmNotificationsRequest
				&& Arrays.equals(((ConfirmNotificationsRequest) r).notifyIds, new String[] { "n1" })));
		String made = app.getString(R.string.MarketMadePurchaseMessage);
		// The dialog appears asynchronously, so the test polls and pumps the looper each round,
		// for about two seconds.
		for (int i = 0; i < 200 && dialog(made) == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// A second dialog lists what was bought: quantity 1 and map.fr.
		assertNotNull(dialog("Buy:\n1  map.fr\n"));
		// Accepting the purchase dialog reaches the engine, and the journal must then record
		// purchaseCompleted(2).
		dialog(made).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(EngineJournal.read().contains("purchaseCompleted(2)"));
	}

	@Test
	public void responseAndStateIndexesMapToTheirValues() {
		assertEquals(BillingResponse.RESULT_OK, BillingResponse.fromIndex(0));
		assertEquals(BillingResponse.RESULT_BILLING_UNAVAILABLE, BillingResponse.fromIndex(3));
		assertEquals(BillingResponse.RESULT_ERROR, BillingResponse.fromIndex(6));
		// Index 7 and -1 give RESULT_ERROR like 6, and -1 gives CANCELED like 3, so unknown
		// indexes yield a fallback value instead of throwing.
		assertEquals(BillingResponse.RESULT_ERROR, BillingResponse.fromIndex(7));
		assertEquals(BillingResponse.RESULT_ERROR, BillingResponse.fromIndex(-1));
		assertEquals(PurchaseState.PURCHASED, PurchaseState.fromIndex(0));
		assertEquals(PurchaseState.REFUNDED, PurchaseState.fromIndex(2));
		assertEquals(PurchaseState.CANCELED, PurchaseState.fromIndex(3));
		assertEquals(PurchaseState.CANCELED, PurchaseState.fromIndex(-1));
	}

	static BillingService service() {
		// A real activity hosts the dialogs, and the service is attached to it by hand instead of
		// being started, so its methods can be called directly.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BillingBridge.setListener(new BillingDialogs(activity, new Handler()));
		BillingService service = new BillingService();
		service.attachToContext(activity);
		return service;
	}

	@Test
	public void requestsWaitForTheMarketAndItsAnswersReachTheirRequest() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		BillingService service = service();
		Libnav.instance = new Libnav(1, 1, 0, null, null, null, null, null, null, false, false);
		// With no market bound yet, both the support check and the purchase wait in
		// pendingRequests.
		assertTrue(service.checkBillingSupported());
		assertTrue(service.requestPurchase("map.fr"));
		assertEquals(2, BillingService.pendingRequests.size());
		idle(); // connected: the unpaid market refuses both
		// Idling must answer and remove both, mark billing unsupported, show the missing-purchase
		// message and leave no callbacks.
		assertTrue(BillingService.pendingRequests.isEmpty());
		assertEquals(Libnav.IN_APP_BILLING.NOT_SUPPORT, Libnav.getInAppBillingState());
		assertNotNull(dialog(app.getString(R.string.PurchaseNotExisteMessage)));
		assertTrue(BillingService.requestCallbacks.isEmpty());

		b.answerWith(0, PendingIntent.getActivity(app, 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
		service.requestPurchase("map.fr");
		// The only callback key is this purchase's request id.
		Long id = (Long) BillingService.requestCallbacks.keySet().iterator().next();
		// A RESPONSE_CODE of 1 for that id must show the cancel message and remove its callback.
		service.onStart(new Intent(PKG + "RESPONSE_CODE").putExtra("request_id", id).putExtra("response_code", 1), 1);
		idle();
		assertNotNull(dialog(app.getString(R.string.PurchaseCancelMessage)));
		assertTrue(BillingService.requestCallbacks.isEmpty());

		// requestPurchase must return false when the market cannot be bound and leave nothing
		// pending.
		BillingService.marketService = null; // disconnected, and the market cannot be bound
		shadowOf(app).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		assertFalse(service.requestPurchase("map.fr"));
		assertTrue(BillingService.pendingRequests.isEmpty());
	}

	@Test
	public void purchaseChangesWithoutAVerifiedSignatureAreDropped() throws Exception {
		BillingService service = service();
		// A market binding is set, so changes are processed at once rather than held pending.
		BillingService.marketService = b.a(null);
		String[] tampered = signed(ORDER);
		// Editing the product after signing breaks the signature.
		tampered[0] = tampered[0].replace("map.fr", "map.world");
		service.onStart(stateChanged(tampered), 1);
		String[] good = signed(ORDER);
		// Correctly signed, but the key is cleared afterwards, so the signature cannot be checked.
		PurchaseParser.publicKey = "";
		service.onStart(stateChanged(good), 1);
		assertTrue(BillingService.requestCallbacks.isEmpty()); // nothing confirmed
		// The sleep and idle give any background work the chance to post a dialog before the check
		// that none appeared.
		Thread.sleep(50);
		idle();
		assertTrue(ShadowDialog.getShownDialogs().isEmpty()); // nothing forwarded
	}

	@Test
	public void receiverTurnsMarketBroadcastsIntoServiceActions() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		BillingReceiver receiver = new BillingReceiver();
		receiver.onReceive(app, new Intent(PKG + "IN_APP_NOTIFY").putExtra("notification_id", "n1"));
		Intent command = shadowOf(app).getNextStartedService();
		// IN_APP_NOTIFY becomes the service's own GET_PURCHASE_INFORMATION action, carrying the
		// notification id and aimed at the app_template service class.
		assertEquals("com.sysator.android.GET_PURCHASE_INFORMATION", command.getAction());
		assertEquals("n1", command.getStringExtra("notification_id"));
		assertEquals("com.sysator.app_template.BillingService", command.getComponent().getClassName());

		receiver.onReceive(app, new Intent(PKG + "RESPONSE_CODE").putExtra("request_id", 9L).putExtra("response_code", 1));
		command = shadowOf(app).getNextStartedService();
		// RESPONSE_CODE and PURCHASE_STATE_CHANGED keep their action and extras.
		assertEquals(PKG + "RESPONSE_CODE", command.getAction());
		assertEquals(9L, command.getLongExtra("request_id", 0));
		assertEquals(1, command.getIntExtra("response_code", 0));

		receiver.onReceive(app, stateChanged(new String[] { "data", "sig" }));
		command = shadowOf(app).getNextStartedService();
		assertEquals(PKG + "PURCHASE_STATE_CHANGED", command.getAction());
		assertEquals("data", command.getStringExtra("inapp_signed_data"));
		assertEquals("sig", command.getStringExtra("inapp_signature"));

		receiver.onReceive(app, new Intent(PKG + "OTHER"));
		// Any other market action must start no service.
		assertNull(shadowOf(app).getNextStartedService());
	}
}
