package com.sysator.android;

import android.view.KeyEvent;

/**
 * Translates Android key codes into the engine's key codes. Keys the engine has no code of its own
 * for pass through unchanged.
 */
final class KeyMapper {
	/**
	 * Only these three codes are renumbered, e.g. ENTER gives 16; every other code returns as
	 * given.
	 */
	static int mapKey(int androidKeyCode) {
		switch (androidKeyCode) {
		case KeyEvent.KEYCODE_ENTER:
			return 16;
		case KeyEvent.KEYCODE_ZOOM_IN:
			return 8; // the key a pinch outwards sends
		case KeyEvent.KEYCODE_ZOOM_OUT:
			return 9; // the key a pinch inwards sends
		default:
			return androidKeyCode;
		}
	}
}
