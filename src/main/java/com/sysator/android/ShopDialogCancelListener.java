/*
 * Shop dialog button handler that only cancels the dialog, so the shop activity keeps running with
 * whatever result it already holds.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class ShopDialogCancelListener implements DialogInterface.OnClickListener {

	final ShopActivity activity;
	
	ShopDialogCancelListener(ShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}


}
