/*
 * Static relay between billing code and the one registered BillingBase; each forward method calls
 * the listener only if one is set. A purchase is forwarded on a new thread, which locks
 * BillingBridge.class like setListener and clearListener before posting to the listener's handler.
 */
package com.sysator.android;

import android.app.PendingIntent;
import android.content.Intent;

public class BillingBridge
{
	static BillingBase listener;
	
	public static synchronized void clearListener()
	{
		listener = null;
	}
	
	public static void forwardIntentSender(PendingIntent pendingIntent, Intent intent)
	{
		if(listener != null)
			listener.startBuyPage(pendingIntent, intent);
	}
	
	public static synchronized void setListener(BillingBase observer)
	{
		listener = observer; 
	}
	
	public static void forwardPurchase(PurchaseState purchaseState, String itemId, long purchaseTime, String purchaseToken)
	{
		new Thread(new ForwardPurchaseRunnable(purchaseState, itemId, purchaseTime, purchaseToken)).start();
	}
	
	public static void forwardBillingResponse(BillingResponse response)
	{
		if(listener != null)
			listener.onBillingResponse(response);
	}
	
	public static void forwardBillingSupport(boolean supported)
	{
		if(listener != null)
			listener.onBillingSupport(supported);
	}
}
