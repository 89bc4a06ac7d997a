package com.sysator.android;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the market to buy an item; the market's purchase page goes to the buy page of
 * BillingBridge's listener, and its answers to BillingBridge.forwardBillingResponse.
 */
final class RequestPurchaseTask extends PurchaseRequest {
	final String itemId;

	RequestPurchaseTask(BillingService purchaseService, String itemId) {
		// A purchase uses -1 as its startId.
		super(purchaseService, -1);
		this.itemId = itemId;
	}

	@Override
	protected final long sendRequest() throws RemoteException {
		Bundle request = makeRequestBundle("REQUEST_PURCHASE");
		request.putString("ITEM_ID", itemId);
		Bundle response = BillingService.marketService.sendBillingRequest(request);
		logResponseCode("requestPurchase", response);
		PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
		// With no purchase page, the result is reported at once and no later answer is awaited.
		if (pendingIntent == null) {
			// no purchase page: the answer is final
			responseCodeReceived(BillingResponse.fromIndex(response.getInt("RESPONSE_CODE")));
			return Defaults.unsetValue;
		}
		// The purchase page goes to BillingBridge before the request id is returned.
		BillingBridge.forwardIntentSender(pendingIntent, new Intent());
		return response.getLong("REQUEST_ID", Defaults.unsetValue);
	}

	@Override
	final void responseCodeReceived(BillingResponse response) {
		// Every answer goes to BillingBridge, whether immediate or later.
		BillingBridge.forwardBillingResponse(response);
	}
}
