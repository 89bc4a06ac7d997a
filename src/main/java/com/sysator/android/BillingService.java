/*
 * Routes in-app billing intents to request objects and keeps a connection to a remote billing
 * service bound by intent action and package. onStart dispatches on the intent action: it confirms
 * notifications, fetches purchase information, parses signed purchase data and forwards each
 * purchase to BillingBridge, or hands a response code to the request stored under its request id.
 * Requests waiting in pendingRequests are run in order once onServiceConnected fires. The queue,
 * the callback map and the service handle are static, so every instance of this class shares them.
 */
package com.sysator.android;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.a.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class BillingService extends Service implements ServiceConnection {

    /**
     * Requests waiting for a connection; onServiceConnected runs them from the head and removes
     * each one only after runIfConnected returns true.
     */
    static LinkedList 			pendingRequests 	= new LinkedList();
    /**
     * Maps a Long request id to the request that sent it; the RESPONSE_CODE branch of onStart
     * looks the id up and then removes the entry, whether or not a request was found.
     */
    static HashMap 				requestCallbacks 	= new HashMap();
    /**
     * Assigned from the binder in onServiceConnected and reset to null in onServiceDisconnected.
     */
    static a 					marketService;

    
    /**
     * Each public entry point wraps its arguments in a new request object and returns whatever
     * runRequest reports.
     */
    public final boolean requestPurchase(String s)
    {
        return (new RequestPurchaseTask(this, s)).runRequest();
    }

    public final boolean checkBillingSupported()
    {
        return (new CheckSupportedRequest(this)).runRequest();
    }

    /**
     * Passes the start id i along with the notification ids, so the confirmation stays tied to the
     * service start that delivered them.
     */
    private boolean confirmNotifications(int i, String as[])
    {
        return (new ConfirmNotificationsRequest(this, i, as)).runRequest();
    }

    /**
     * Parses signed data s with signature s1; a null result forwards and confirms nothing.
     */
    private void handlePurchaseStateChanged(int i, String s, String s1)
    {
        ArrayList arraylist 		= PurchaseParser.parse(s, s1);
        if(arraylist==null)
        	System.out.printf("====== BillingService purchaseStateChanged purchases = NULL =======\n ");
        else
        {
	        // Collects notification ids so that one request confirms the whole batch; a purchase
	        // with a null id is still forwarded but is never confirmed.
	        ArrayList arraylist1 	= new ArrayList();
	        java.util.Iterator iterator = arraylist.iterator();
	        while(iterator.hasNext()) 
	        {
	        	PurchaseData purchaseData = (PurchaseData)iterator.next();
	        	if(purchaseData.notificationId!=null)
	        		arraylist1.add(purchaseData.notificationId);
	
	        	PurchaseState purchaseState	= purchaseData.purchaseState;
	        	String orderId 				= purchaseData.orderId;
	        	String sku 					= purchaseData.sku;
	        	String developerPayload 	= purchaseData.developerPayload;
	        	BillingBridge.forwardPurchase(purchaseState, sku, purchaseData.purchaseTime, developerPayload);
	        }
	        // With no ids collected, no confirmation is sent; for example, two purchases that both
	        // have null ids only reach BillingBridge.
	        if(!arraylist1.isEmpty())
	        {
	        	String as[] = (String[])arraylist1.toArray(new String[arraylist1.size()]);
	        	confirmNotifications(i, as);
	        }
        }
    }

    /**
     * Returns true only when bindService accepts; a false result or a SecurityException is logged
     * and gives false. Flag 1 is Context.BIND_AUTO_CREATE, and connection callbacks come back to
     * this object.
     */
    final boolean bindToMarketService()
    {
        try
        {
            Log.i("BillingService", "binding to Market billing service");
            boolean flag = bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, 1);
            if(flag)
                return true;
            Log.e("BillingService", "Could not bind to service.");
        }
        catch (SecurityException securityexception)
        {
            Log.e("BillingService", "Security exception: " + securityexception);
        }
        return false;
    }

    /**
     * unbindService throws IllegalArgumentException when this connection is not bound; swallowing
     * it makes a repeated unbind harmless.
     */
    public final void unbindMarketService()
    {
        try 	{	unbindService(this);	} 
        catch(IllegalArgumentException illegalargumentexception) 	{	}
    }

    /**
     * Sets the base Context that bindService and the other Context calls of this service delegate
     * to.
     */
    public final void attachToContext(Context context)
    {
        attachBaseContext(context);
    }

    public IBinder onBind(Intent intent)
    {
        return null;
    }

    /**
     * Binds through the application context rather than the service itself; the bind result is
     * only printed.
     */
    public void onCreate()
    {
        try 
        {
            Context context = getApplicationContext();
            Intent i = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
            boolean flag = context.bindService(i, this, 1);
            if(flag)
                System.out.printf("=======Service bind successful.=========\n");
            else
                System.out.printf("=======Could not bind to the MarketBillingService.======\n");
        }
        catch (SecurityException securityexception) 
        {
            System.out.printf("Security exception: " + securityexception);
        }
    }

    /**
     * Drains the queue while tracking in i the highest start id of the requests that ran. For
     * example, requests with start ids 3 and 5 end in stopSelf(5). If no request ran, i stays -1
     * and the service is not stopped.
     */
    public void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
    	marketService = com.android.vending.a.b.a(ibinder);
        
        int i = -1;
        do
        {
            PurchaseRequest request = (PurchaseRequest) pendingRequests.peek();
            if(request == null)
            {
                if(i >= 0)
                {
                    Log.i("BillingService", (new StringBuilder("stopping service, startId: ")).append(i).toString());
                    stopSelf(i);
                }
                
                return;
            }
            // A request that cannot run stays at the head, and a rebind is attempted so that it is
            // retried on the next connection.
            if(!request.runIfConnected())
            {
                bindToMarketService();
                return;
            }
            // Removal happens only after a successful run, so a failed request is never lost from
            // the queue.
            pendingRequests.remove();
            if(i < request.getStartId())
                i = request.getStartId();
        } 
        while(true);
    }

    @Override
	public void onServiceDisconnected(ComponentName componentname)
    {
        marketService = null;
    }

    /**
     * i is the start id; it travels with confirmation and purchase-info requests and later feeds
     * stopSelf.
     */
    public void onStart(Intent intent, int i)
    {
        String s = intent.getAction();
        Log.i("BillingService", (new StringBuilder("handleCommand() action: ")).append(s).toString());
        if("com.sysator.android.CONFIRM_NOTIFICATION".equals(s))
            confirmNotifications(i, intent.getStringArrayExtra("notification_id"));
        else
        if("com.sysator.android.GET_PURCHASE_INFORMATION".equals(s))
        {
            // GetPurchaseInfoTask takes an array, so the single notification id is wrapped in a
            // one-element array.
            String as[] = 
            	{
            		intent.getStringExtra("notification_id")
            	};
            (new GetPurchaseInfoTask(this, i, as)).runRequest();
        } 
        else if("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(s))
        {
            String s1 = intent.getStringExtra("inapp_signed_data");
            String s2 = intent.getStringExtra("inapp_signature");
            handlePurchaseStateChanged(i, s1, s2);
        } 
        else if("com.android.vending.billing.RESPONSE_CODE".equals(s))
        {
            long l = intent.getLongExtra("request_id", -1L);
            // A missing request_id gives -1, and a missing response_code falls back to
            // RESULT_ERROR's ordinal, so an incomplete intent is reported as an error.
            int j = intent.getIntExtra("response_code", BillingResponse.RESULT_ERROR.ordinal());
            BillingResponse billingresponse = BillingResponse.fromIndex(j);
            PurchaseRequest purchaserequest = (PurchaseRequest) requestCallbacks.get(Long.valueOf(l));
            if(purchaserequest != null)
            {
                Log.d("BillingService", (new StringBuilder()).append(purchaserequest.getClass().getSimpleName()).append(": ").append(billingresponse).toString());
                purchaserequest.responseCodeReceived(billingresponse);
            }
            // Removing the entry after the callback means each request receives its response code
            // at most once.
            requestCallbacks.remove(Long.valueOf(l));
        }
    }
}
