/*
 * Dialog button handler that ends the shop activity with result 1, the code ShopCallbackBridge
 * uses for a purchase.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class ShopSuccessClickListener implements DialogInterface.OnClickListener {
	final ShopActivity activity;
	ShopSuccessClickListener(ShopActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(1);
		activity.finish();

	}
}
