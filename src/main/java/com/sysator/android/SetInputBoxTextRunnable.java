/*
 * Moves pending text from the shared input box into its EditText. The text is taken and cleared
 * under OSInputBox.lock, with null becoming "". When suppressWatcher is set, the text watcher is
 * detached around setText, so this change does not reach onInputBoxTextChanged. Nothing is applied
 * while the bounds are empty, but the pending text is still cleared.
 */
package com.sysator.android;

import android.view.View;

final class SetInputBoxTextRunnable implements Runnable
{
	public final void run() {

		String text = null;
		boolean suppress = false;
		
		synchronized (OSInputBox.lock) {
			text = OSInputBox.instance.text == null ? "" : OSInputBox.instance.text;
			suppress = OSInputBox.instance.suppressWatcher;
			OSInputBox.instance.text = null;
		}

		String logMessage = "setOSInputBoxText('" + text + "')";
		Registry.verify();
		
		if(!OSInputBox.instance.bounds.isEmpty())
		{
			if(suppress)
				OSInputBox.instance.editText.removeTextChangedListener(OSInputBox.instance.textWatcher);
			
			OSInputBox.instance.editText.setText(text);
			
    		if (text.length() > 0)
    		{
    			// Puts the cursor after the last character, for example at 5 for "hello".
    			OSInputBox.instance.editText.setSelection(text.length());
    		}
				
    		OSInputBox.instance.editText.invalidate();

    		
    		if(suppress)
    			OSInputBox.instance.editText.addTextChangedListener(OSInputBox.instance.textWatcher);
    		
    		if (OSInputBox.instance.editText.getVisibility() == View.VISIBLE)
    		{
    			OSInputBox.instance.editText.bringToFront();
    			OSInputBox.instance.editText.requestFocus();
    		}	
		}
	}
	
}
