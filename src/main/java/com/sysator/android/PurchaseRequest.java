package com.sysator.android;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * A request to the market's billing service. It is sent at once when the service is bound,
 * otherwise the service is bound and the request waits in BillingService.pendingRequests. A sent
 * request that the market answers later is remembered in requestCallbacks under its request id.
 */
abstract class PurchaseRequest {
	final BillingService purchaseService;
	private final int startId;

	PurchaseRequest(BillingService purchaseService, int startId) {
		this.purchaseService = purchaseService;
		this.startId = startId;
	}

	final int getStartId() {
		return startId;
	}

	/**
	 * Sends the request; returns its request id, or Defaults.unsetValue when no answer follows.
	 */
	protected abstract long sendRequest() throws RemoteException;

	final Bundle makeRequestBundle(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		request.putInt("API_VERSION", 1);
		request.putString("PACKAGE_NAME", purchaseService.getPackageName());
		return request;
	}

	final void logResponseCode(String method, Bundle response) {
		// A missing RESPONSE_CODE reads as 0.
		Log.i("BillingService", method + " received " + BillingResponse.fromIndex(response.getInt("RESPONSE_CODE")));
	}

	/**
	 * true when the request was sent or queued; false only when the market service cannot be
	 * bound.
	 */
	final boolean runRequest() {
		if (runIfConnected())
			return true;
		if (purchaseService.bindToMarketService()) {
			// The queue is static, shared by every request.
			BillingService.pendingRequests.add(this);
			return true;
		}
		return false;
	}

	final boolean runIfConnected() {
		// A null service means unbound or dropped after a crash.
		if (BillingService.marketService != null) {
			try {
				long requestId = sendRequest();
				// Only a non-negative id is remembered; any other means no answer follows.
				if (requestId >= 0)
					BillingService.requestCallbacks.put(Long.valueOf(requestId), this);
				return true;
			} catch (RemoteException e) {
				Log.w("BillingService", "remote billing service crashed");
				// Cleared so that runRequest binds again and queues this request.
				BillingService.marketService = null;
			}
		}
		return false;
	}

	/**
	 * The market's answer to this request; only a purchase request reports it.
	 */
	void responseCodeReceived(BillingResponse response) {
	}
}
