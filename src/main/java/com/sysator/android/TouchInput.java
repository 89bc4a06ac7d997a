/*
 * Base touch translator. It stores each event's position in lastX and lastY through readX and
 * readY, which subclasses override, and maps down, move, up and cancel onto callbacks. A move is
 * reported only when canDrag allows it. The first up after a pinch ends is reported as a cancel
 * and clears the flag.
 */
package com.sysator.android;

import android.view.MotionEvent;

public class TouchInput extends AbstractDelegateHolder {
	float lastX;
	float lastY;
	boolean scaleEnded;

	public TouchInput() {
		super();
		lastX = -1;
		scaleEnded = false;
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

		// getAction keeps the pointer-index bits, so secondary pointer down or up actions reach
		// default and return false.
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			callbacks.onTouchDown(lastX, lastY);
			break;
		case MotionEvent.ACTION_MOVE:
			if(canDrag()) {
				callbacks.onTouchMove(lastX, lastY);
			}
			break;
		case MotionEvent.ACTION_UP:
			if(scaleEnded == false) {
				callbacks.onTouchUp(lastX, lastY);
			} else {
				callbacks.onTouchCancel(lastX, lastY);
				scaleEnded = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if(lastX != -1 && lastY != -1) {
				callbacks.onTouchCancel(lastX, lastY);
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
