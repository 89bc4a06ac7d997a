/*
 * Forwards pinch events from a ScaleGestureDetector to the owning ScaleTouchInput's callbacks. It
 * passes the scale factor on each step and returns the callbacks' answers to the detector.
 */
package com.sysator.android;

import android.view.ScaleGestureDetector;

final class ScaleListener extends
		ScaleGestureDetector.SimpleOnScaleGestureListener {
	final ScaleTouchInput owner;

	ScaleListener(ScaleTouchInput owner) {
		super();
		this.owner = owner;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		return owner.callbacks.onScale(detector.getScaleFactor());
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		return owner.callbacks.onScaleBegin();
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		// Marks the gesture so the following ACTION_UP sends onTouchCancel instead of onTouchUp.
		owner.scaleEnded = true;
		owner.callbacks.onScaleEnd();
	}
}
