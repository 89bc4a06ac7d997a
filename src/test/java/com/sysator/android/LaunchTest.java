package com.sysator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.mappy.androidpagesjaunes.R;
import com.sysator.app_template.NDriveAppTemplateActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchCopiesAssetsLoadsEngineAndStopsAtTheLicence() {
		Application application = Start.withStorage();
		MainActivity activity = Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(new File(Application.getDataPath(), "navigation.chc").exists());
		assertTrue(EngineJournal.read().contains("getAppLicensingFromChc("));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(application.getString(R.string.NotLicensed), shadowOf(quit).getMessage().toString());

		quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(EngineJournal.read().contains("closeLibrary()"));
		assertTrue(activity.isFinishing());
	}
}
