package com.sysator.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.sysator.app_template.NDriveAppTemplateActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the application again with external storage mounted (Robolectric creates it
 * with storage removed), launches it, grants the licence as the licence server would, and clears
 * what an earlier test left in the engine.
 */
final class Start {
	static Application withStorage() {
		// Storage must be mounted before onCreate, which reads the storage state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application application = (Application) RuntimeEnvironment.getApplication();
		application.onCreate();
		application.initNative();
		// Clears whatever engine and journal an earlier test left, after the application has been
		// created again.
		reset();
		return application;
	}

	/** The launcher activity, started with storage mounted; it stops at the licence. */
	static ActivityController<NDriveAppTemplateActivity> launch() {
		withStorage();
		ActivityController<NDriveAppTemplateActivity> controller = Robolectric.buildActivity(NDriveAppTemplateActivity.class).setup();
		idle();
		return controller;
	}

	/** The start behind the licence, from LicenseCallback.allow(). */
	static MainActivity allow(MainActivity activity) {
		LicenseCallback callback = new LicenseCallback(activity);
		// The callback needs the activity that runs the engine, as well as the one it was built
		// with.
		callback.libnavActivity = activity;
		callback.allow();
		// its store licence check calls the engine from a thread: let that call land before the test goes on
		join(LicenseCheckThread.class, 0);
		return activity;
	}

	/** Waits for the running threads of a kind to end (at most millis each; 0: no limit). */
	static void join(Class<? extends Thread> kind, long millis) {
		// Only threads alive at this moment are waited for; one started later is not.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (kind.isInstance(thread))
				try {
					// A limit of 0 waits without end, so a check thread that never ends stalls the
					// test.
					thread.join(millis);
				} catch (InterruptedException e) {
					// An interrupt turns into a test failure instead of being swallowed.
					throw new AssertionError(e);
				}
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void reset() {
		// The library is closed only if an engine exists, but the static fields are cleared either
		// way, so each test begins with no engine.
		if (Libnav.instance != null)
			Libnav.closeLibrary();
		Libnav.instance = null;
		Libnav.tickets.clear();
		DisplaySurface.instance = null;
		Libnav.frameBuffer = null;
		EngineJournal.clear();
	}
}
