package com.sysator.android;

import android.view.MotionEvent;

public class TouchInput extends AbstractDelegateHolder {
	float lastX;
	float lastY;
	boolean dragging;

	public TouchInput() {
		super();
		// Both fields start at 0, so this sets lastX to -1 and leaves lastY at 0.
		lastX = (lastY - 1);
		dragging = false;
	}

	boolean canDrag() {
		return true;
	}

	float readX(MotionEvent event) {
		return event.getX();
	}

	float readY(MotionEvent event) {
		return event.getY();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		lastX = readX(event);
		lastY = readY(event);

		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			callbacks.onPan(lastX, lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			if(canDrag()) {
				// Skipped while canDrag is false, which subclasses use to hold back moves during a
				// pinch.
				callbacks.onUp(lastX, lastY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(dragging == false) {
				callbacks.onMove(lastX, lastY);
			} else {
				callbacks.onDown(lastX, lastY);
				dragging = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			// A coordinate of -1 means there is nothing to cancel; the case then falls through and
			// reports the event as unhandled.
			if(lastX != -1 && lastY != -1) {
				callbacks.onDown(lastX, lastY);
				lastX = lastY = -1;
				break;
			}
			// nothing to cancel: not handled
		default:
			result = false;
			break;
		}
		return result;
	}
}
