package com.sysator.android;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * <code>ConfirmNotificationsRequest</code> is a
 * {@link com.sysator.android.PurchaseRequest} class and is used to
 * confirm to Android Market the reception of purchase
 * notifications
 */
final class ConfirmNotificationsRequest extends PurchaseRequest {

	final String[] notifyIds;
	final BillingService service;

    public ConfirmNotificationsRequest(BillingService purchaseService, int startId,
            String[] notifyIds) {
        super(purchaseService, startId);
        this.service = purchaseService;
        this.notifyIds = notifyIds;
    }

    /**
     * Sends a Bundle for a confirmation request of some transaction to
     * Google Android Market   
     */
    @Override
    protected final long sendRequest()
            throws RemoteException {
        Bundle request = makeRequestBundle("CONFIRM_NOTIFICATIONS");
        // The ids being confirmed are sent under NOTIFY_IDS.
        request.putStringArray("NOTIFY_IDS", notifyIds);

        Bundle response = BillingService.marketService.sendBillingRequest(request);
        logResponseCode("confirmNotifications", response);
        // When the response has no request id, the result is Defaults.unsetValue.
        return response.getLong("REQUEST_ID",
                Defaults.unsetValue);
    }

    
}
