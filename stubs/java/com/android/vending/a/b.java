package com.android.vending.a;

import android.app.PendingIntent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * STAND-IN for the market's billing service: it answers every request unpaid, with
 * RESULT_BILLING_UNAVAILABLE (3) and no purchase intent. Only a test's own call to answerWith
 * may make it answer otherwise.
 */
public final class b implements a {
	private static int responseCode = 3;
	private static PendingIntent purchaseIntent = null;
	private static long nextRequestId = 1;

	/** For tests only: the response code and purchase intent that later requests get. */
	public static void answerWith(int code, PendingIntent intent) {
		responseCode = code;
		purchaseIntent = intent;
	}

	public static a a(IBinder binder) {
		return new b();
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		response.putLong("REQUEST_ID", nextRequestId++);
		if (purchaseIntent != null) {
			response.putParcelable("PURCHASE_INTENT", purchaseIntent);
		}
		return response;
	}
}
