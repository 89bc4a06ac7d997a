/*
 * Dialog button handler whose click does nothing, so the shop activity's state and result stay as
 * they were.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class ShopNoOpClickListener implements DialogInterface.OnClickListener {

	final ShopActivity activity;
	
	ShopNoOpClickListener(ShopActivity activity) {
		this.activity = activity;		
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}

	
}
