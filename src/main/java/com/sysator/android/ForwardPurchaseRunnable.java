/*
 * Carries one purchase result off the caller's thread to the registered BillingBridge listener,
 * which reposts it on its handler. Holding the BillingBridge.class lock keeps setListener and
 * clearListener from swapping the listener during the call. With no listener, the result is
 * dropped.
 */
package com.sysator.android;

final class ForwardPurchaseRunnable implements Runnable
{
	final PurchaseState purchaseState;
	final String itemId;
	final long purchaseTime;
	final String purchaseToken;
	
	ForwardPurchaseRunnable(PurchaseState purchaseState2, String itemId, long purchaseTime, String purchaseToken) 
	{
		purchaseState = purchaseState2;
		this.itemId = itemId;
		this.purchaseTime = purchaseTime;
		this.purchaseToken = purchaseToken;
	}

	public final void run()
	{
		synchronized (BillingBridge.class) {
			if(BillingBridge.listener != null)
				BillingBridge.listener.postPurchase(purchaseState, itemId, purchaseTime, purchaseToken);
		}
	}

}
