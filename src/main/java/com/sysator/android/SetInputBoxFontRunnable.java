/*
 * Loads the typeface file named by the shared input box's font and applies it to the EditText
 * under OSInputBox.lock.
 */
package com.sysator.android;

import android.graphics.Typeface;

final class SetInputBoxFontRunnable implements Runnable
{
	public final void run() {
		synchronized (OSInputBox.lock) {	
			Typeface typeface = Typeface.createFromFile(OSInputBox.instance.font);
			if (typeface != null)
			{
				OSInputBox.instance.editText.setTypeface(typeface);
				String logMessage = "Loaded font " + OSInputBox.instance.font;
				Registry.verify();
			}
		}
	}
	
}
