/*
 * Checks each path by which a licence is refused: the engine at launch, the later check once the
 * start is allowed, and the checker's error callback. For the error callback, the message gets a
 * network warning only when a probe through the HTTP proxy fails. Every test begins with
 * Start.withStorage, and tearDown clears the proxy properties and the shared start state so one
 * test's proxy does not reach the next.
 */
package com.sysator.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.mappy.androidpagesjaunes.R;
import com.sysator.android.licensing.ApplicationErrorCode;
import com.sysator.app_template.NDriveAppTemplateActivity;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** No licence path grants under the stand-ins; each refusal or error shows the licence error. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		Start.reset();
	}

	static MainActivity launch() {
		// idle lets the licence prompt posted during the start appear before the test reads it.
		MainActivity activity = Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static String latest() {
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void engineAndCheckerRefuseAndTheStoredLicenceIsDeleted() throws Exception {
		Application app = Start.withStorage();
		// A stored licence file in the data path must be deleted once the engine refuses.
		File stored = new File(Application.getDataPath(), "ndri3.ndr");
		stored.createNewFile();
		launch();
		assertTrue(EngineJournal.read().contains("getAppLicensingFromChc(" + Application.getDataPath() + ")"));
		assertFalse(app.isLicensed());
		// A refusal leaves no engine instance.
		assertNull(Libnav.instance);
		assertFalse(stored.exists());
		assertEquals(app.getString(R.string.NotLicensed), latest());
	}

	@Test
	public void storeCheckAfterTheStartRefuses() throws Exception {
		Application app = Start.withStorage();
		MainActivity activity = launch();
		AlertDialog launchPrompt = ShadowAlertDialog.getLatestAlertDialog();
		EngineJournal.clear();
		// the map's surface is sized before the licence is granted, as at a real start
		activity.mainView.surfaceCreated(activity.mainView.getHolder());
		activity.mainView.surfaceChanged(activity.mainView.getHolder(), 0, 200, 100);
		Start.allow(activity);
		// Polls up to 200 times, 10 ms apart, until a new latest dialog replaces the launch
		// prompt, meaning the later check has refused.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestAlertDialog() == launchPrompt; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(EngineJournal.read().contains("getAppLicensingFromChc("));
		// Splitting with limit -1 counts occurrences: exactly one openLibrary means the allowed
		// start opened the engine once and did not reopen it.
		assertEquals(1, EngineJournal.read().split("openLibrary\\(", -1).length - 1);
		assertFalse(app.isLicensed());
		assertNotSame(launchPrompt, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.NotLicensed), latest());
	}

	@Test
	public void checkerErrorShowsTheNetworkWarningOnlyWhenTheProbeFails() throws Exception {
		Application app = Start.withStorage();
		LicenseCallback cb = new LicenseCallback(launch());
		String error = "'" + app.getString(R.string.NotLicensed) + "'";
		// Binding to port 0 and closing at once gives a loopback port that is most likely closed,
		// so the probe through this proxy fails.
		int closedPort;
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = s.getLocalPort();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + closedPort);
		// The message is NotLicensed in quotes; a failed probe adds the network warning on a new
		// line.
		cb.applicationError(ApplicationErrorCode.CHECK_IN_PROGRESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(error + "\n" + app.getString(R.string.LicensingNetWarning), latest());

		// With a listening socket as the proxy the probe can connect, so the warning is left out.
		try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			System.setProperty("http.proxyPort", "" + probe.getLocalPort());
			cb.applicationError(ApplicationErrorCode.CHECK_IN_PROGRESS);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(error, latest());
		}
	}
}
