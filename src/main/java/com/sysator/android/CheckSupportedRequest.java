package com.sysator.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * <code>CheckSupportedRequest</code> is a
 * {@link com.sysator.android.PurchaseRequest} that
 * asks Android Market whether in-app billing is
 * supported on the handset
 */
final class CheckSupportedRequest extends PurchaseRequest {

	final BillingService service;
	
	public CheckSupportedRequest(BillingService purchaseService) {
		// A start id of -1 marks this as a request not tied to any service start.
		super(purchaseService, -1 /* startId */);
		service = purchaseService;
	}

	/**
	 * Sends the request to the market and forwards
	 * whether billing is supported.
	 */ 
	@Override
	protected final long sendRequest() throws RemoteException {
		final Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
		final Bundle response = BillingService.marketService.sendBillingRequest(request);
		final int responseCode = response.getInt("RESPONSE_CODE");
		// Billing counts as supported only on RESULT_OK. This relies on the enum order of
		// BillingResponse matching the market's numeric codes.
		boolean productsAreSupported = responseCode == BillingResponse.RESULT_OK.ordinal();
		BillingBridge.forwardBillingSupport(productsAreSupported);
		// No request id is returned because the answer is forwarded synchronously.
		return Defaults.unsetValue;
	}

}
