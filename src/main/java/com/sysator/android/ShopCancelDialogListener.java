/*
 * Shop dialog button handler that cancels the dialog and leaves the activity and its result
 * untouched.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class ShopCancelDialogListener  implements DialogInterface.OnClickListener {
	final ShopActivity activity;
	ShopCancelDialogListener(ShopActivity activity) {
		this.activity = activity;
	}
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
}
