/*
 * Checks the launcher's first start. With storage, the assets are copied and the engine is asked
 * for a licence; once refused, a NotLicensed prompt appears whose two buttons either quit or ask
 * again. Without storage, a NoStorage prompt appears instead, and its button cancels notifications
 * and closes the engine. After each click the main looper is idled so the button's work has run
 * before the checks.
 */
package com.sysator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.mappy.androidpagesjaunes.R;
import com.sysator.app_template.NDriveAppTemplateActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch, licence gate, storage missing, quit and exit prompts. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void launchCopiesAssetsLoadsEngineAndStopsAtTheLicence() {
		MainActivity activity = Start.launch().get();

		// navigation.chc is copied into the data path, the same path the licence query receives as
		// its argument.
		assertTrue(new File(Application.getDataPath(), "navigation.chc").exists());
		assertTrue(EngineJournal.read().contains("getAppLicensingFromChc("));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NotLicensed), message(quit));

		// The negative button quits: it closes the engine library and finishes the activity.
		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EngineJournal.read().contains("closeLibrary()"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void okOnTheQuitPromptChecksTheLicenceAgain() {
		MainActivity activity = Start.launch().get();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		EngineJournal.clear();

		// The positive button checks the licence again; refused again, it shows a new prompt
		// instead of reusing the old one and keeps the activity open.
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("getAppLicensingFromChc(" + Application.getDataPath() + ")", MapTest.engine("getAppLicensing"));
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(quit, again);
		assertEquals(activity.getString(R.string.NotLicensed), message(again));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void withoutStorageTheExitButtonCancelsTheNotificationAndClosesTheEngine() {
		((Application) RuntimeEnvironment.getApplication()).initNative();
		Start.reset(); // Robolectric starts with external storage removed
		// Built directly, without Start.launch or Start.withStorage, so the activity starts with
		// storage missing.
		MainActivity activity = Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// A notification is posted first so the exit button has one to cancel.
		activity.notificationHelper.show("guidance");
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(notifications).size());

		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NoStorage), message(exit));
		exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, shadowOf(notifications).size());
		// Only closeLibrary appears and no licence query, since the storage prompt comes before
		// any licence check.
		assertEquals("closeLibrary()", MapTest.engine("closeLibrary", "getAppLicensing"));
	}
}
