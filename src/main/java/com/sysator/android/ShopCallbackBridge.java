/*
 * JavaScript bridge that lets shop pages set the shop activity's result: 2 to install purchases, 0
 * for a refused agreement or cancelled purchase, and 1 for a purchase.
 */
package com.sysator.android;

import android.webkit.JavascriptInterface;

final class ShopCallbackBridge {
	final ShopActivity activity;
	
	ShopCallbackBridge(ShopActivity activity) {
		this.activity = activity;
	}

	@JavascriptInterface
	public final void installPurchases() {
	    activity.setResult(2);
	    activity.finish();
	}

	@JavascriptInterface
	public final void cancelPurchase() {
		refuseAgreement();
	}
	
	@JavascriptInterface
	public final void refuseAgreement() {
		activity.setResult(0);
		activity.finish();
	}

	/**
	 * Sets result 1 and the completed flag without finishing; purchaseFinished closes the activity
	 * later with that same result.
	 */
	@JavascriptInterface
	public final void purchaseCompleted() {
		activity.setResult(1);
		activity.iPurchaseCompleted = true;
	}
	@JavascriptInterface
	public final void purchaseFinished() {
		activity.setResult(1);
		activity.finish();
	}

}
