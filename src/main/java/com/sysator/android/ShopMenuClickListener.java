/*
 * View click handler that makes a tap act like the menu key, by passing KEYCODE_MENU with no key
 * event to onKeyUp.
 */
package com.sysator.android;

import android.view.KeyEvent;
import android.view.View;

final class ShopMenuClickListener implements View.OnClickListener {
	
	final ShopActivity activity;

	ShopMenuClickListener(ShopActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		activity.onKeyUp(KeyEvent.KEYCODE_MENU, null);
		
	}
}
