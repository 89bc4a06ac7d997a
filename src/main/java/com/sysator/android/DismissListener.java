/*
 * Button handler for the purchase summary dialog; it only cancels the dialog and reports nothing
 * to Libnav.
 */
package com.sysator.android;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
	final BillingDialogs owner;

	DismissListener(BillingDialogs parent) {
		owner = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
