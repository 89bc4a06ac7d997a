/*
 * Relays the market's three billing broadcasts to this package's BillingService. Each is re-sent
 * as an explicit service intent that carries only the extras the service reads, and any other
 * action is dropped.
 */
package com.sysator.android;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the market's billing broadcasts into the BillingService actions that BillingService.onStart
 * reads.
 */
public class BillingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Intent command;
		// A purchase-state change keeps its action and passes the signed data and its signature
		// along unchanged.
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			command = new Intent(action);
			command.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
			command.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
		} else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			// A notification carries only an id, so it becomes a command that asks for the
			// purchase details behind that id.
			command = new Intent("com.sysator.android.GET_PURCHASE_INFORMATION");
			command.putExtra("notification_id", intent.getStringExtra("notification_id"));
		} else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			command = new Intent(action);
			command.putExtra("request_id", intent.getLongExtra("request_id", -1));
			// Missing extras default to request id -1 and the RESULT_ERROR ordinal, so a broadcast
			// without them reads as a failure.
			command.putExtra("response_code", intent.getIntExtra("response_code", BillingResponse.RESULT_ERROR.ordinal()));
		} else {
			return;
		}
		// The component is built from this package's name plus ".BillingService", so the command
		// reaches only this package's service.
		command.setComponent(new ComponentName(context.getPackageName(), context.getPackageName() + ".BillingService"));
		context.startService(command);
	}
}
