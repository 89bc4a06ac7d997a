/*
 * Posted by BillingBase.postPurchase to deliver one purchase result to the owner's
 * onPurchaseResult on the handler thread. Only the state, the item and a quantity fixed at 1 reach
 * that call.
 */
package com.sysator.android;

final class PurchaseRunnable implements Runnable
{
	final BillingBase owner;
	final PurchaseState purchaseState;
	final String itemId;
	final int quantity;
	final long purchaseTime;
	final String purchaseToken;
	
	PurchaseRunnable(BillingBase parent, PurchaseState purchaseState2, String itemId, long purchaseTime, String purchaseToken) 
	{
		owner = parent;
		purchaseState = purchaseState2;
		this.itemId = itemId;
		quantity = 1;
		this.purchaseTime = purchaseTime;
		this.purchaseToken = purchaseToken;
	}

	public final void run()
	{
		owner.onPurchaseResult(purchaseState, itemId, quantity);
	}

}
