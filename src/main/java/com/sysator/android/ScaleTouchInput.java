/*
 * Adds pinch detection on top of MultiTouchInput: each event goes to the ScaleGestureDetector
 * first, then to the multi-touch handling.
 */
package com.sysator.android;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public final class ScaleTouchInput extends MultiTouchInput {

	private ScaleGestureDetector scaleDetector;

	public ScaleTouchInput(Context context) {
		super();
		scaleDetector = new ScaleGestureDetector(context,
				new ScaleListener(this));
	}

	@Override
	final boolean canDrag() {
		return scaleDetector.isInProgress() == false;
	}
	
	@Override
	public final boolean onTouchEvent(MotionEvent event) {

		scaleDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}
