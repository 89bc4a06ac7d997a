/*
 * Applies the shared visible flag, read under OSInputBox.lock, to the EditText. Showing first
 * applies the stored input type, then makes the field visible, brings it to the front and focuses
 * it. Hiding goes through OSInputBox.bruteForceHide.
 */
package com.sysator.android;

import android.view.View;

final class ShowInputBoxRunnable implements Runnable
{
	public final void run() {
		boolean shouldShow = false;
		
		
 		synchronized (OSInputBox.lock) {
 			shouldShow = OSInputBox.instance.visible;
		}
		
 		if (shouldShow)
 		{
 			OSInputBox.instance.editText.setInputType(OSInputBox.instance.inputType);
 			OSInputBox.instance.editText.setVisibility(View.VISIBLE);
 			OSInputBox.instance.editText.invalidate();
 			OSInputBox.instance.editText.bringToFront();
 			OSInputBox.instance.editText.requestFocus();
 		}
 		else
 		{
 			OSInputBox.bruteForceHide();
 		}
 		String logMessage = "setInputBoxVisibility(" + shouldShow + ") - done!";
		
 		Registry.verify();
	}
	
}
