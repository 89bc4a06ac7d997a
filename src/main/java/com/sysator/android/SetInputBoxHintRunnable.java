/*
 * Applies the shared hint text to the EditText under OSInputBox.lock, redrawing only when the box
 * has non-empty bounds.
 */
package com.sysator.android;

final class SetInputBoxHintRunnable implements Runnable
{
	public final void run() {
		synchronized (OSInputBox.lock) {
			String logMessage = "setHintText('" + OSInputBox.instance.hintText + "')";
			Registry.verify();
			
			OSInputBox.instance.editText.setHint(OSInputBox.instance.hintText);

			if(!OSInputBox.instance.bounds.isEmpty())
			{
				OSInputBox.instance.editText.invalidate();				
			}
		}
	}
	
}
