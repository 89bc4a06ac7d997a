/*
 * Watches the input box's EditText and forwards its text to OSInputBox after each edit. The before
 * and on callbacks only build trace strings and call Registry.verify. onTextChanged also keeps the
 * last sequence for the next trace.
 */
package com.sysator.android;

import android.text.Editable;
import android.text.TextWatcher;

final class InputBoxTextWatcher implements TextWatcher
{
	final OSInputBox inputBox;
	private CharSequence lastText;

	InputBoxTextWatcher(OSInputBox parent) {
		inputBox = parent;
		lastText = null;
	}

	public final void afterTextChanged(Editable s) {

		String logMessage = "afterTextChanged() : = '" + inputBox.editText.getText() + "' ( " + inputBox.editText.getText().length() + " ) s = '" + s + "' (" + s.length() + ")";
		Registry.verify();

		// When the EditText text is null or empty, "" is forwarded instead of s, so OSInputBox
		// receives an empty string rather than null.
		if (inputBox.editText.getText() != null && inputBox.editText.getText().length() > 0)
		{
			OSInputBox.onInputBoxTextChanged(s.toString());
		}
		else
		{
			OSInputBox.onInputBoxTextChanged("");
		}		
	}

	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		String logMessage = "beforeTextChanged(s='" + s + "', start=" + start + ", count=" + count + ", after=" + after + ")";
		Registry.verify();
	}

	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		String logMessage = "onTextChanged(s='" + s + "', start=" + start + ", before=" + before + ", count=" + count + ") : " + lastText + " -> " + s;
		Registry.verify();
		lastText = s;
	}
}
