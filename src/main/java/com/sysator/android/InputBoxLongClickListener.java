package com.sysator.android;

import android.view.View;

/**
 * Returning false while the box is visible keeps the default long-click behaviour.
 */
final class InputBoxLongClickListener implements View.OnLongClickListener {
	final OSInputBox inputBox;

	InputBoxLongClickListener(OSInputBox owner) {
		inputBox = owner;
	}

	public final boolean onLongClick(View v) {
		// Consume long clicks while the input box is invisible
		if(v.getVisibility() == View.INVISIBLE)
		{
			Registry.verify();
			return true;
		}
		else
			return false;
	}
}
