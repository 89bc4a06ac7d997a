package com.sysator.android;

import android.os.Environment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Test helper: starts the application again with external storage mounted (Robolectric creates it
 * with storage removed), and clears what an earlier test left in the engine.
 */
final class Start {
	static Application withStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application application = (Application) RuntimeEnvironment.getApplication();
		application.onCreate();
		application.initNative();
		reset();
		return application;
	}

	static void reset() {
		if (Libnav.instance != null)
			Libnav.closeLibrary();
		Libnav.instance = null;
		Libnav.tickets.clear();
		DisplaySurface.instance = null;
		EngineJournal.clear();
	}
}
