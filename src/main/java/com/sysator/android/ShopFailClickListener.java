/*
 * Dialog button handler that ends the shop activity with RESULT_CANCELED, the same outcome that
 * ShopDismissListener gives.
 */
package com.sysator.android;

import android.app.Activity;
import android.content.DialogInterface;

final class ShopFailClickListener implements DialogInterface.OnClickListener {
	final ShopActivity activity;
	ShopFailClickListener(ShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
