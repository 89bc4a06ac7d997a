package com.sysator.android;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.telephony.TelephonyManager;

/**
 * Runs the engine's licence check away from the UI thread and posts the outcome to the handler:
 * what is 1 when the engine reports a licence, 0 otherwise. It grants nothing by itself.
 */
final class LicenseCheckThread extends Thread {
	final Handler handler;
	final MainActivity activity;
	final PackageInfo packageInfo;
	final TelephonyManager telephonyManager;

	LicenseCheckThread(Handler handler, MainActivity activity, PackageInfo packageInfo, TelephonyManager telephonyManager) {
		this.handler = handler;
		this.activity = activity;
		this.packageInfo = packageInfo;
		this.telephonyManager = telephonyManager;
	}

	/**
	 * The message is handled on the handler's thread, so a UI handler can show dialogs from it.
	 */
	@Override
	public final void run() {
		Application.getInstance().checkLicensing();
		// Sent once per run, whatever the outcome.
		handler.sendEmptyMessage(Application.getInstance().isLicensed() ? 1 : 0);
	}
}
