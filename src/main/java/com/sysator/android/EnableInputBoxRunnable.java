/*
 * Applies the shared input box's enabled flag to its EditText. It reads the flag under
 * OSInputBox.lock but changes the views outside the lock. Enabling restores input and redraws the
 * edit text; disabling locks input and redraws the display surface.
 */
package com.sysator.android;

final class EnableInputBoxRunnable implements Runnable
{
	public final void run() {
		boolean isEnabled;
		
		synchronized (OSInputBox.lock) {
			isEnabled = OSInputBox.instance.enabled;
		}
		
		OSInputBox.instance.editText.setEnabled(isEnabled);
		if (isEnabled)
		{
			OSInputBox.restoreInput();
			OSInputBox.instance.editText.invalidate();			
		}
		else
		{
			OSInputBox.lockInput();
			OSInputBox.instance.displaySurface.invalidate();
		}

		String logMessage = "setEnabled(" + isEnabled + ") - done!";
		Registry.verify();
	}
	
}
