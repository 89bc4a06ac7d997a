/*
 * Shop dialog button handler that ends the shop activity with RESULT_CANCELED, which is the
 * outcome the caller receives.
 */
package com.sysator.android;

import android.app.Activity;
import android.content.DialogInterface;

final class ShopDismissListener implements DialogInterface.OnClickListener {
	final ShopActivity activity;
	ShopDismissListener(ShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
