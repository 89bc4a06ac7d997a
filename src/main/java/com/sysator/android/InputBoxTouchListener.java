/*
 * Tells OSKeyboard that the editor has shown the keyboard when a finger goes down on an input box
 * that accepts text. It returns false, so the EditText still handles the touch itself.
 */
package com.sysator.android;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

final class InputBoxTouchListener implements View.OnTouchListener {
	final OSInputBox inputBox;

	InputBoxTouchListener(OSInputBox owner) {
		inputBox = owner;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if(event != null)
		{
			if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				EditText editText = (EditText)v;
				if(editText.getInputType() != InputType.TYPE_NULL)
				{

					String logMessage = "onTouch() - down, input type = " + OSInputBox.instance.editText.getInputType();
					Registry.verify();

					OSKeyboard.onKeyboardShownByEditor();
				}
			}
		}
		
		return false;
	}
}
