package com.sysator.android;

public interface ViewportListener {
	boolean isDragging();

	void onPan(float deltaX, float deltaY);
	void onDown(float x, float y);
	void onMove(float x, float y);
	void onUp(float x, float y);
	void reset();

	boolean onFling(float s);
}
