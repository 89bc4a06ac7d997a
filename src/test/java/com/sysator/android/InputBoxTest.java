/*
 * Checks the bridge between the engine and the on-screen text box and soft keyboard. Engine calls
 * to OSInputBox and OSKeyboard must shape the EditText, and typing, touches, editor actions and
 * keyboard results must come back as engine calls in the journal. AnsweringIme replaces the input
 * method manager for this class and keeps the last ResultReceiver, so a test can later answer a
 * show request with any result code. calls clears the journal, runs one step and returns only the
 * keyboard and input box calls that step made, so each assertion sees one step alone.
 */
package com.sysator.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sysator.android.Start.idle;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.ResultReceiver;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.sysator.app_template.NDriveAppTemplateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;

/** The engine's text input: its input box and the on-screen keyboard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputBoxTest.AnsweringIme.class)
public class InputBoxTest {
	/** Keeps the receiver that the system answers a show request with. */
	@Implements(InputMethodManager.class)
	public static class AnsweringIme extends ShadowInputMethodManager {
		/**
		 * Static and overwritten by every show request, so a send reaches the receiver of the
		 * latest show only.
		 */
		static ResultReceiver receiver;

		@Implementation
		protected boolean showSoftInput(View view, int flags, ResultReceiver resultReceiver) {
			receiver = resultReceiver;
			// Delegating keeps the shadow's own visibility tracking, which isSoftInputVisible
			// reads.
			return super.showSoftInput(view, flags, resultReceiver);
		}
	}

	/** The engine calls made by what runs (keyboard calls without their nativeOnKeyboard prefix). */
	static String calls(Runnable what) {
		EngineJournal.clear();
		what.run();
		// The matching calls come back space separated, so several of them read like the expected
		// strings, e.g. ShownByEditor() onKeyDown(16).
		return MapTest.engine("onKey", "onInputBox", "nativeOnKeyboard").replace("nativeOnKeyboard", "");
	}

	static void touch(View view) {
		// Only ACTION_DOWN is sent, at (5,5); the tests count on the box reacting to the down
		// event alone.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	@Test
	public void engineCallsShowMoveAndFillTheBoxAndTypingAndActionsReachTheEngine() {
		MainActivity activity = Start.launch().get();
		EditText box = (EditText) OSInputBox.getView();
		ShadowInputMethodManager ime = shadowOf((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE));
		EngineJournal.clear();
		// The layout takes corner coordinates: left 10, top 20, right 110, bottom 60 give margins
		// 10 and 20 and a 100 by 40 box, as the assertion below checks.
		OSInputBox.setLayout(10, 20, 110, 60, Color.BLACK, Color.WHITE);
		OSInputBox.setType(3);
		OSInputBox.setHintText("Street");
		OSInputBox.setVisibility(true);
		OSInputBox.setText("Rue", false);
		OSInputBox.setEnabled(false);
		// The box is read only after idle, as the engine's changes are expected to arrive through
		// the main looper.
		idle();
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) box.getLayoutParams();
		assertEquals("10 20 100 40 Street Rue", at.leftMargin + " " + at.topMargin + " " + at.width + " " + at.height
				+ " " + box.getHint() + " " + box.getText());
		assertTrue(box.isShown());
		assertFalse(box.isEnabled());
		// A disabled box reports TYPE_NULL so nothing can type into it; enabling restores the URI
		// text type set by code 3.
		assertEquals(InputType.TYPE_NULL, box.getInputType());
		OSInputBox.setEnabled(true);
		idle();
		assertTrue(box.isEnabled());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, box.getInputType());

		// setText also counts as a text change, so the engine sees Rue without any typing.
		assertEquals("onInputBoxTextChanged(Rue)", MapTest.engine("onInputBox"));
		// Committing through an input connection, as a keyboard would, reports the whole new text
		// and not just the typed s.
		assertEquals("onInputBoxTextChanged(Rues)", calls(() -> box.onCreateInputConnection(new EditorInfo()).commitText("s", 1)));
		OSKeyboard.show();
		assertTrue(ime.isSoftInputVisible());
		// Touching the box while the keyboard is up reports ShownByEditor; the GO action then
		// reaches the engine as key 16 down and up and hides the keyboard.
		assertEquals("ShownByEditor() onKeyDown(16) onKeyUp(16) HiddenByEditor()", calls(() -> {
			touch(box);
			box.onEditorAction(EditorInfo.IME_ACTION_GO);
		}));
		assertEquals("Hidden()", calls(() -> OSKeyboard.hide(true)));
		assertFalse(ime.isSoftInputVisible());
		// After hide(true) the box is back to TYPE_NULL even though it was enabled.
		assertEquals(InputType.TYPE_NULL, box.getInputType());
	}

	@Test
	public void engineTypesAndActionsTranslateToTheBoxAndEditorActionsBack() {
		Start.launch();
		EditText box = (EditText) OSInputBox.getView();
		// Indexed by the engine's type and action codes 0 to 4: code 2 is a signed decimal number
		// with SEARCH, code 3 a URI with GO, code 4 plain text with NEXT.
		int[] types = {InputType.TYPE_NULL, InputType.TYPE_CLASS_TEXT, InputType.TYPE_CLASS_NUMBER
				| InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL,
				InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI, InputType.TYPE_CLASS_TEXT};
		int[] actions = {EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_DONE, EditorInfo.IME_ACTION_SEARCH,
				EditorInfo.IME_ACTION_GO, EditorInfo.IME_ACTION_NEXT};
		for (int code = 0; code < 5; code++) { // the engine's codes
			OSInputBox.setType(code);
			OSInputBox.setAction(code);
			assertEquals(types[code] + " " + actions[code], box.getInputType() + " " + box.getImeOptions());
		}
		OSInputBox.setVisibility(true);
		idle();
		assertEquals("", calls(() -> box.onEditorAction(EditorInfo.IME_ACTION_UNSPECIFIED))); // no key event
		touch(box);
		// With the keyboard shown by the touch, SEARCH only hides it and sends no key.
		assertEquals("HiddenByEditor()", calls(() -> box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)));
		assertEquals("", calls(() -> box.onEditorAction(EditorInfo.IME_ACTION_DONE))); // nothing shown
		touch(box);
		assertEquals("onKeyDown(16) onKeyUp(16) Hidden()", // Enter runs the box's action: next
				calls(() -> box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))));
		// PREVIOUS is ignored, like UNSPECIFIED.
		assertEquals("", calls(() -> box.onEditorAction(EditorInfo.IME_ACTION_PREVIOUS)));
	}

	@Test
	public void keyboardHidesOnlyWhatIsShownAndTellsTheEngineWhy() {
		ActivityController<NDriveAppTemplateActivity> controller = Start.launch();
		EditText box = (EditText) OSInputBox.getView();
		OSKeyboard.show();
		// RESULT_UNCHANGED_HIDDEN tells the engine nothing, since the keyboard never appeared.
		assertEquals("", calls(() -> AnsweringIme.receiver.send(InputMethodManager.RESULT_UNCHANGED_HIDDEN, null)));
		OSKeyboard.show();
		// Only a real show result reports Shown().
		assertEquals("Shown()", calls(() -> AnsweringIme.receiver.send(InputMethodManager.RESULT_SHOWN, null)));
		// A touch elsewhere hides the keyboard and reports both Hidden() and the reason; a second
		// such touch finds nothing shown and stays silent.
		assertEquals("Hidden() HiddenByTouch()", calls(OSKeyboard::onTouchHideKeyboard));
		assertEquals("", calls(OSKeyboard::onTouchHideKeyboard));
		assertEquals("", calls(() -> touch(box))); // the touch hid it and locked the box

		// The box is enabled again before touching. Two touches report a single ShownByEditor,
		// because the second finds the keyboard already up.
		OSInputBox.setEnabled(true);
		idle();
		assertEquals("ShownByEditor()", calls(() -> {
			touch(box);
			touch(box);
		}));
		// Pausing the activity hides the keyboard and reports a reason of its own.
		assertEquals("Hidden() HiddenByOnPause()", calls(controller::pause));
		assertEquals(InputType.TYPE_CLASS_TEXT, box.getInputType()); // not locked
		// The keyboard is already hidden, so hiding it again reports nothing.
		assertEquals("", calls(() -> OSKeyboard.hide(true)));
	}
}
