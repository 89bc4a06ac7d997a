/*
 * Turns IME editor actions from the input box into native key events and keyboard state changes.
 * It always returns false, so the EditText's default handling still runs.
 */
package com.sysator.android;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class InputBoxEditorActionListener implements TextView.OnEditorActionListener
{
	final OSInputBox inputBox;

	InputBoxEditorActionListener(OSInputBox owner) {
		inputBox = owner;
	}

	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		switch(actionId)
		{
		// IME_NULL counts only when the field is visible and the event is an Enter key.
		case EditorInfo.IME_NULL:
		{
			boolean visible = false;
			synchronized (OSInputBox.lock) {
				visible = (v.getVisibility() == View.VISIBLE);
			}
			if (visible && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
			{
				Registry.verify();
				// Sends key 16 as a down-then-up pair before hiding the keyboard.
				Libnav.onKeyDown(16);
				Libnav.onKeyUp(16);
				OSKeyboard.hide(false);
			}
		}
		break;
		
		// GO sends the same key pair as IME_NULL. Then, like SEARCH and DONE, it marks the
		// keyboard as hidden by the editor.
		case EditorInfo.IME_ACTION_GO:
			Libnav.onKeyDown(16);
			Libnav.onKeyUp(16);
			// falls through
			
		case EditorInfo.IME_ACTION_SEARCH:
			
		case EditorInfo.IME_ACTION_DONE:
			
			OSKeyboard.onKeyboardHiddenByEditor();
			
			break;
		
		case EditorInfo.IME_ACTION_NEXT:
			// push the return/enter button
		{
			// NEXT instead maps Android's Enter key through KeyMapper, sends that pair and hides
			// the keyboard.
			int nativeKey = KeyMapper.mapKey(KeyEvent.KEYCODE_ENTER);
			Libnav.onKeyDown(nativeKey);
			Libnav.onKeyUp(nativeKey);
			OSKeyboard.hide(false);
		
			break;
		}
		case EditorInfo.IME_ACTION_PREVIOUS:
		default:
			// ignore
		}
		return false; // return true if you have consumed the action, else false.
	}
}
