/*
 * Reports billing outcomes to the user in alert dialogs titled with the app label. Through the OK
 * button it passes a result code back to Libnav. Each purchase state and each non-OK billing
 * response maps to a message resource and one of three codes. A billing support check sets
 * Libnav's billing state and refreshes Libnav's activity when one exists.
 */
package com.sysator.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Handler;

import com.mappy.androidpagesjaunes.R;

public final class BillingDialogs extends BillingBase {

	private Activity activity = null;
	private String appName = null;
	/**
	 * Codes handed to Libnav.purchaseCompleted: 0 for canceled, refunded, user-canceled or
	 * service-unavailable outcomes, 1 for billing-unavailable or error responses, and 2 for a
	 * completed purchase.
	 */
	private final int cancelCode = 0, unavailableCode = 1, purchasedCode = 2;
	
	public BillingDialogs(Activity activity, Handler handler)
	{
		super(activity, handler);
		
		this.activity = activity;
		appName = getMarketplaceItemName(activity);
	}
	
	/**
	 * Falls back to the package name when getApplicationInfo throws, so the dialog title still
	 * names the app.
	 */
	private static String getMarketplaceItemName(Activity activity)
	{
		String name = null;
		PackageManager packageManager = activity.getApplicationContext().getPackageManager();
		ApplicationInfo applicationInfo = null;
		try {
		    applicationInfo = packageManager.getApplicationInfo(activity.getApplicationContext().getPackageName(), 0);
		} catch (NameNotFoundException e) {}
		name = (String)(applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : activity.getApplicationContext().getPackageName());
		return name;
	}

	/**
	 * Message is a string resource id; the OK click forwards resultCode through
	 * PurchaseCompletedListener.
	 */
	private void showResultDialog(int message, int resultCode, boolean isGreenIcon)
	{
		AlertDialog purchaseFailedAlertDialog = new AlertDialog.Builder(activity).create();
		purchaseFailedAlertDialog.setTitle(appName);
		purchaseFailedAlertDialog.setMessage(activity.getApplicationContext().getString(message));
		purchaseFailedAlertDialog.setButton(activity.getApplicationContext().getString(R.string.OkButton), new PurchaseCompletedListener(this, resultCode));
		if(isGreenIcon)
			purchaseFailedAlertDialog.setIcon(R.drawable.check);
		else
			purchaseFailedAlertDialog.setIcon(R.drawable.exit);			
		purchaseFailedAlertDialog.show();
	}

	/**
	 * Purchase states other than the three tested below show no dialog.
	 */
	@Override
	public final void onPurchaseResult(PurchaseState purchaseState, String itemId, int quantity) {
		if(purchaseState == PurchaseState.PURCHASED)
		{
			// For example, quantity 1 and itemId "coins" give "Buy:\n1  coins\n", with two spaces
			// after the number.
			String message = "Buy:\n" + quantity + "  " + itemId + "\n";
			AlertDialog purchaseDoneAlertDialog = new AlertDialog.Builder(activity).create();
			purchaseDoneAlertDialog.setTitle(appName);
			purchaseDoneAlertDialog.setMessage(message);
			purchaseDoneAlertDialog.setButton(activity.getApplicationContext().getString(R.string.OkButton), new DismissListener(this));
			purchaseDoneAlertDialog.setIcon(R.drawable.check);
			purchaseDoneAlertDialog.show();
			// A second dialog opens right after the summary. Only its OK reports purchasedCode;
			// the summary's OK just dismisses.
			showResultDialog(R.string.MarketMadePurchaseMessage, purchasedCode, true);
		}
		else if(purchaseState == PurchaseState.CANCELED)
		{
			showResultDialog(R.string.MarketCancelPurchaseMessage, cancelCode, false);
		}
		else if(purchaseState == PurchaseState.REFUNDED)
		{
			showResultDialog(R.string.MarketRefundedPurchaseMessage, cancelCode, false);
		}
	}

	/**
	 * RESULT_OK and any response not listed below show nothing.
	 */
	@Override
	public final void onBillingResponse(BillingResponse response) {
		if(response != BillingResponse.RESULT_OK)
    	{
    		if(response == BillingResponse.RESULT_USER_CANCELED)
    		{
    			showResultDialog(R.string.PurchaseCancelMessage, cancelCode, false);
    		}
    		else if(response == BillingResponse.RESULT_SERVICE_UNAVAILABLE)
    		{
    			showResultDialog(R.string.PurchaseConnectionFailMessage, cancelCode, false);
    		}
    		else if(response == BillingResponse.RESULT_BILLING_UNAVAILABLE)
    		{
    			showResultDialog(R.string.PurchaseNotExisteMessage, unavailableCode, false);
    		}
    		else if(response == BillingResponse.RESULT_ERROR)
    		{
    			showResultDialog(R.string.PurchaseErrorMessage, unavailableCode, false);
    		}
    	}
	}
	
	/**
	 * The billing state is set in either case, but the activity refresh runs only when Libnav has
	 * an activity.
	 */
	@Override
	public final void onBillingSupport(boolean supported) {
		if(supported)
		{
			Libnav.setInAppBillingState(Libnav.IN_APP_BILLING.SUPPORT);
		}
		else
		{
			Libnav.setInAppBillingState(Libnav.IN_APP_BILLING.NOT_SUPPORT);
		}
		
		if(Libnav.getActivity() != null)
		{
			Libnav.getActivity().updateBillingState();
			Libnav.getActivity().refreshBillingState();
		}

	}
}
