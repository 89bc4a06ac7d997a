/*
 * Callbacks for touch down, move, up and cancel at float coordinates, and for the begin, steps and
 * end of a scale gesture.
 */
package com.sysator.android;

public interface ViewportListener {
	boolean onScaleBegin();

	void onTouchDown(float x, float y);
	void onTouchCancel(float x, float y);
	void onTouchUp(float x, float y);
	void onTouchMove(float x, float y);
	void onScaleEnd();

	boolean onScale(float scale);
}
