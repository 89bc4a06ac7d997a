/*
 * Click handler that sets result code 3 on the Geocoder and then finishes it, so the code is set
 * before it closes.
 */
package com.sysator.android;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {

	final Geocoder geocoder;

	CancelClickListener(Geocoder geocoder) {
		this.geocoder = geocoder;
	}

	@Override
	public final void onClick(View view) {
		geocoder.setResult(3);
		geocoder.finish();
	}
}
