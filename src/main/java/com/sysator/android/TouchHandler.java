/*
 * Contract for objects that take a raw MotionEvent and return a boolean result.
 */
package com.sysator.android;

import android.view.MotionEvent;

public interface TouchHandler {
	boolean onTouchEvent(MotionEvent event);
}
