package com.sysator.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the market for the purchases behind notification ids; they arrive later as a
 * PURCHASE_STATE_CHANGED broadcast.
 */
final class GetPurchaseInfoTask extends PurchaseRequest {
	final String[] notifyIds;

	GetPurchaseInfoTask(BillingService purchaseService, int startId, String[] notifyIds) {
		super(purchaseService, startId);
		this.notifyIds = notifyIds;
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
		request.putStringArray("NOTIFY_IDS", notifyIds);
		// The notification ids of this task are sent as one request.
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("getPurchaseInformation", response);
		// Only a non-negative id is remembered in requestCallbacks; a missing id gives
		// Defaults.unsetValue.
		return response.getLong("REQUEST_ID", Defaults.unsetValue);
	}
}
