/*
 * Base for in-app purchase listeners. It starts a purchase page from a PendingIntent and reposts
 * purchase results onto a Handler, so subclasses receive onPurchaseResult on that handler's
 * thread. The constructor looks up the activity's startIntentSender method by reflection once.
 * startBuyPage calls that method when it was found, and otherwise sends the PendingIntent
 * directly.
 */
package com.sysator.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import java.lang.reflect.Method;

public abstract class BillingBase {

	private final Activity activity;
	private final Handler handler;
    /**
     * Matches startIntentSender(IntentSender, Intent, int, int, int) for the reflective lookup.
     */
    private static final Class[] intentSenderParamTypes = new Class[] { IntentSender.class, Intent.class, int.class, int.class, int.class };
    /**
     * Reused for each launch; its five slots line up with intentSenderParamTypes.
     */
    private Object[] invokeArgs = new Object[5];
    private Method startMethod;
	
	public BillingBase(Activity activity, Handler handler)
	{
		this.activity = activity;
		this.handler = handler;
		
		
		// A null startMethod selects the PendingIntent.send fallback in startBuyPage.
		try {
			startMethod = this.activity.getClass().getMethod("startIntentSender", intentSenderParamTypes);
		} catch (SecurityException e) {
			startMethod = null;
		} catch (NoSuchMethodException e) {
			startMethod = null;
		}
	}
	
	final void startBuyPage(PendingIntent pendingIntent, Intent intent)
	{
    	if (startMethod != null)
        {
    		System.out.printf("======= startBuyPageActivity =======\n");
        	try
        	{
        		invokeArgs[0] = pendingIntent.getIntentSender();
                invokeArgs[1] = intent;
                invokeArgs[2] = 0;
                invokeArgs[3] = 0;
                invokeArgs[4] = 0;
                // Any exception from invoke is swallowed, so a launch that fails gives no sign to
                // the caller.
                startMethod.invoke(activity, invokeArgs);
            }
        	catch (Exception e) {}
        }
        else
        {
        	try {
				pendingIntent.send(activity, 0, intent);
			} catch (PendingIntent.CanceledException e) {}
        }
	}
	
	public abstract void onPurchaseResult(PurchaseState purchaseState, String itemId, int quantity);
	
	final void postPurchase(PurchaseState purchaseState, String itemId, long purchaseTime, String purchaseToken)
	{
		// Only the state and item reach onPurchaseResult, with the quantity fixed at 1.
		handler.post(new PurchaseRunnable(this, purchaseState, itemId, purchaseTime, purchaseToken));
	}
	
	public abstract void onBillingResponse(BillingResponse response);

	public abstract void onBillingSupport(boolean supported);
}
