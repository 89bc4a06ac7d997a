/*
 * Checks how device events and facts reach the engine: GPS, compass, SMS, name resolution,
 * connection tests, network and hardware queries, model rules and ticket assets. Most tests launch
 * through Start, past the licence, then compare the engine journal, the text record of engine
 * calls. await polls the journal because some calls arrive from other threads. The after-hook
 * clears the static compass flag, stops the sensor helper when a test kept its activity, and
 * resets the app.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static com.sysator.android.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.*;
import android.hardware.*;
import android.location.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.provider.Telephony;
import android.util.DisplayMetrics;

import com.mappy.androidpagesjaunes.R;

import java.net.*;
import java.util.HexFormat;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class DeviceServicesTest {
	/**
	 * Set only by tests whose sensor helper must be stopped afterwards.
	 */
	private MainActivity activity;

	/** Launch, then the start behind the licence. */
	static MainActivity started() {
		return Start.allow(Start.launch().get());
	}

	static void await(String line) throws InterruptedException {
		// Up to 200 rounds, 25 ms apart (about five seconds), pumping the main looper each round.
		// On failure the assertion message shows the whole journal.
		for (int i = 0; i < 200 && !EngineJournal.read().contains(line); i++) {
			idle();
			Thread.sleep(25);
		}
		assertTrue(EngineJournal.read(), EngineJournal.read().contains(line));
	}

	static <T> T service(String name) {
		// The cast is unchecked, with T inferred from the assignment; a wrong type fails with
		// ClassCastException at the caller.
		return (T) RuntimeEnvironment.getApplication().getSystemService(name);
	}

	private static Location fix(int satellites) {
		Location location = new Location("gps");
		location.setLatitude(38.7);
		location.setLongitude(-9.1);
		location.setTime(1000);
		// Extras are set before getExtras, since putInt writes into the bundle getExtras returns.
		location.setExtras(new Bundle());
		location.getExtras().putInt("satellites", satellites);
		return location;
	}

	@After
	public void stop() {
		SensorsReceiver.compassAvailable = false;
		if (activity != null)
			activity.sensorHelper.stop();
		Start.reset();
	}

	@Test
	public void gpsEventsReachTheEngineWithTheStateRulesAndTheNetworkStandsInWithoutFix() {
		started();
		GpsReceiver gps = Application.getGpsReceiver();
		Location network = fix(0);
		network.setLatitude(41.1);
		network.setLongitude(-8.6);
		LocationManager manager = service(Context.LOCATION_SERVICE);
		shadowOf(manager).setLastKnownLocation("network", network);
		// Clearing after start leaves only the events below in the journal.
		EngineJournal.clear();
		shadowOf(manager).simulateLocation(fix(2));
		idle();
		// With 2 satellites the receiver keeps the network position (41.1, -8.6). With 3 it takes
		// the GPS fix.
		assertEquals(41.1, gps.getLatitude(), 0);
		assertEquals(-8.6, gps.getLongitude(), 0);
		gps.onLocationChanged(fix(3));
		assertEquals(38.7, gps.getLatitude(), 0);
		gps.onStatusChanged("gps", 2, fix(5).getExtras());
		gps.onStatusChanged("gps", 1, fix(5).getExtras());
		gps.onProviderDisabled("gps");
		gps.onProviderEnabled("gps");
		// Expected sequence: fix(2) gives State(1,2,20), its Location and two
		// NetworkProvidedLocation entries. fix(3) gives State(2,3,20) and Location. Status 2 and 1
		// with 5 satellites give State(3,5,20) and State(1,5,20). Disable and enable give
		// State(-1,0,20) and State(1,0,20).
		assertEquals("State(1,2,20) Location(1000,-9.1000,38.7000) NetworkProvidedLocation(-8.6000,41.1000) "
				+ "NetworkProvidedLocation(-8.6000,41.1000) State(2,3,20) Location(1000,-9.1000,38.7000) "
				+ "State(3,5,20) State(1,5,20) State(-1,0,20) State(1,0,20) ",
				EngineJournal.read().replaceAll("update(Gps)?", "").replace('\n', ' '));
	}

	private static void compass(Sensor sensor, int accuracy, float azimuth, String reported) throws Exception {
		// Uses the first registered listener on the shadow sensor manager.
		SensorEventListener listener = shadowOf((SensorManager) service(Context.SENSOR_SERVICE)).getListeners().get(0);
		// Accuracy is set before the reading, and the journal is cleared, so await matches only
		// this reading's report.
		listener.onAccuracyChanged(sensor, accuracy);
		EngineJournal.clear();
		listener.onSensorChanged(SensorEventBuilder.newBuilder(sensor, new float[] {azimuth, 0, 0}).build());
		await("onCompassSensorValuesChanged(" + reported + ")");
	}

	@Test
	public void compassReachesTheEngineCorrectedByRotationAndUnreliableAccuracyAsksCalibrationOnce() throws Exception {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf((SensorManager) service(Context.SENSOR_SERVICE)).addSensor(sensor);
		activity = started();
		Libnav.intentCallback(19, 1, "", "");
		idle();
		// The two unreliable readings still report 3 like HIGH, and between them they must show
		// the calibration dialog only once.
		compass(sensor, SensorManager.SENSOR_STATUS_ACCURACY_HIGH, 120, "120.0,3");
		compass(sensor, SensorManager.SENSOR_STATUS_UNRELIABLE, 130, "130.0,3");
		compass(sensor, SensorManager.SENSOR_STATUS_UNRELIABLE, 140, "140.0,3");
		String calibrate = activity.getString(R.string.CompassCalibrationMessage);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& calibrate.equals("" + shadowOf((AlertDialog) d).getMessage())).count());

		RuntimeEnvironment.setQualifiers("+land");
		// In landscape with MEDIUM accuracy (reported as 2), azimuth 300 gives 300 − 270 = 30 at
		// 270 degrees and 300 − 90 = 210 at 90. At 0 it also gives 210.
		int[] degrees = {270, 90, 0};
		String[] reported = {"30.0,2", "210.0,2", "210.0,2"};
		for (int i = 0; i < degrees.length; i++) {
			activity.sensorHelper.orientationDegrees = degrees[i];
			compass(sensor, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM, 300, reported[i]);
		}
	}

	@Test
	public void smsReachesTheEngine() {
		started();
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		// one message in two parts, SMS-DELIVER from 5678, UCS-2 texts "Hi" and " you"
		sms.putExtra("pdus", new Object[] {HexFormat.of().parseHex("0004048165870008521011214365000400480069"),
				HexFormat.of().parseHex("0004048165870008521011214365000800200079006f0075")});
		// The PDU format that the platform's SMS parsing needs.
		sms.putExtra("format", "3gpp");
		EngineJournal.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		idle();
		// Both parts must reach the engine as one call, with their texts joined in order.
		assertEquals("handleSMSNotification(5678,Hi you)", IntentCallbackTest.calls("handleSMS"));
	}

	@Test
	public void hostNamesAreResolvedForTheEngine() throws Exception {
		started();
		MainActivity.handleExternalRequest(0, "localhost", null, null, null);
		await("nameResolved(localhost,[127.0.0.1])");
		MainActivity.handleExternalRequest(0, "no-such-host.invalid", null, null, null);
		// The .invalid domain never resolves, so the engine gets [null] as the address list.
		await("nameResolved(no-such-host.invalid,[null])");
	}

	@Test
	public void connectionTestsAnswerTheRunningEngine() throws Exception {
		activity = started();
		Libnav.startThread(8, 8);
		// Connection tests are only checked once the engine thread has opened its library.
		await("openLibrary(");
		// Backlog 1 on loopback. The connect succeeds even though accept is never called.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		String port = "" + server.getLocalPort();
		MainActivity.handleExternalRequest(1, "127.0.0.1", port, null, null);
		await("testConnectionCompleted(true,127.0.0.1," + port + ",127.0.0.1)");
		MainActivity.handleExternalRequest(1, "http://127.0.0.1:" + port + "/x", "9", null, null);
		// The test succeeds although 9 is given, so the connection uses the URL's own port and 9
		// is only echoed back.
		await("testConnectionCompleted(true,http://127.0.0.1:" + port + "/x,9,127.0.0.1)");
		server.close();
		MainActivity.handleExternalRequest(1, "127.0.0.1", port, null, null);
		// Once closed, the same port refuses, and the report carries false and a null address.
		await("testConnectionCompleted(false,127.0.0.1," + port + ",null)");

		Libnav.finish();
		EngineJournal.clear();
		// With the engine finished, the handler must send nothing to the journal.
		new ConnectionTestHandler(activity).handleMessage(new Message());
		assertEquals("", EngineJournal.read());
	}

	@Test
	public void deviceFactsForTheEngine() {
		activity = started();
		ConnectivityManager net = service(Context.CONNECTIVITY_SERVICE);
		// 1 with the default networks, 2 once WiFi is connected, 0 when neither network exists.
		assertEquals(1, Libnav.getConnectionType());
		shadowOf(net.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(NetworkInfo.State.CONNECTED);
		assertEquals(2, Libnav.getConnectionType());
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertEquals(0, Libnav.getConnectionType());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:1a:2b:3c:4d:5e");
		shadowOf((WifiManager) service(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// The colons are stripped and the hex case is kept.
		assertEquals("001a2b3c4d5e", Libnav.getWiFiMacAddress());

		assertFalse(Libnav.hasCompassSensorJava());
		shadowOf((SensorManager) service(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		assertTrue(Libnav.hasCompassSensorJava());

		LocationManager location = service(Context.LOCATION_SERVICE);
		// GPS should be turned on only when its provider is disabled.
		assertFalse(Libnav.gpsShouldBeTurnedOn());
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		assertTrue(Libnav.gpsShouldBeTurnedOn());

		assertEquals("", Libnav.getSDCardId() + Libnav.getNANDId()); // no cid files on this host

		Libnav.minimize();
		Intent home = shadowOf(activity).getNextStartedActivity();
		// minimize must launch the home screen in a new task.
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME) && (home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		Libnav.finish();
		assertTrue(activity.isFinishing() && !Libnav.isRunning());
	}

	@Test
	public void modelRulesSetChecksStorageAndDpi() {
		Application app = Start.withStorage();
		String[] models = {"hp_sb1 mini", "Archos 70", "Galaxy Tab", "Pixel", "Droid X"};
		// Each entry is doVersionCheck, requireExternalStorage and isAnHpMiniBook for the model at
		// the same index.
		String[] flags = {"false false true", "false false false", "true false false", "true true false", "true true false"};
		int[] dpi = {220, 160, 160, 160, 240};
		DisplayMetrics metrics = new DisplayMetrics();
		metrics.xdpi = metrics.ydpi = 300;
		metrics.densityDpi = 160;
		// Every model is checked with the same metrics: xdpi and ydpi 300, densityDpi 160.
		for (int i = 0; i < models.length; i++) {
			ModelInfo model = new ModelInfo(app, models[i], null);
			assertEquals(models[i], flags[i], model.doVersionCheck() + " " + model.requireExternalStorage() + " " + model.isAnHpMiniBook());
			assertEquals(models[i], dpi[i], model.correctDpi(metrics));
		}
		metrics.xdpi = metrics.ydpi = 170;
		// The Pixel's result follows xdpi: 170 here, against 160 when xdpi was 300.
		assertEquals(170, new ModelInfo(app, "Pixel", null).correctDpi(metrics));
	}

	@Test
	public void ticketsFromTheAssetsFollowTheEnginesCalls() {
		Start.withStorage().onCreate();
		// Steps back until returnToPreviousTicket returns null, leaving the first ticket current.
		while (Libnav.returnToPreviousTicket() != null) {
		}
		assertEquals("first.tck", Libnav.getCurrentTicketName());
		assertEquals("ticket one\n", Libnav.getCurrentTicket());
		assertNull(Libnav.returnToPreviousTicket());
		assertEquals("ticket two\n", Libnav.advanceToNextTicket());
		// At the end advance returns null without moving, so second.tck stays current.
		assertNull(Libnav.advanceToNextTicket());
		assertEquals("second.tck", Libnav.getCurrentTicketName());
		// Removing the head here leaves no current ticket, yet stepping back still yields ticket
		// two. A second removal empties the list, after which removal fails and hasTickets is
		// false.
		assertTrue(Libnav.removeHeadTicket());
		assertNull(Libnav.getCurrentTicket());
		assertEquals("ticket two\n", Libnav.returnToPreviousTicket());
		assertTrue(Libnav.removeHeadTicket());
		assertFalse(Libnav.removeHeadTicket() || Libnav.hasTickets());
	}
}
