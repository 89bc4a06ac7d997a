/*
 * OK handler for result dialogs. It passes its result code to Libnav.purchaseCompleted only while
 * Libnav reports it is running, then cancels the dialog in either case.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class PurchaseCompletedListener implements DialogInterface.OnClickListener {
	final BillingDialogs owner;
	final int resultCode;

	PurchaseCompletedListener(BillingDialogs parent, int resultCode) {
		owner = parent;
		this.resultCode = resultCode;
	}

	public final void onClick(DialogInterface dialog, int which) {
		if(Libnav.isRunning()){			
			Libnav.purchaseCompleted(resultCode);
		}
		dialog.cancel();
	}

}
