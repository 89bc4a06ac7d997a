/*
 * Extends TouchInput to follow one active pointer during multi-touch. When the active pointer
 * lifts while others remain, tracking moves to another pointer, and a cancel at the old point plus
 * a down at the new one are reported if dragging is allowed. The active pointer's index is then
 * stored, so readX and readY read that pointer's coordinates when the base class dispatches.
 */
package com.sysator.android;

import android.view.MotionEvent;

public class MultiTouchInput extends TouchInput {

	private int activePointer;
	private int pointerIndex;

	public MultiTouchInput() {
		super();
		activePointer = -1;
		pointerIndex = 0;
	}

	@Override
	final float readX(MotionEvent event) {
		float result;
		if(pointerIndex != -1) {
			result = event.getX(pointerIndex);
		} else {
			result = event.getX();
		}
		return result;
	}

	@Override
	final float readY(MotionEvent event) {
		float result;
		if(pointerIndex != -1) {
			result = event.getY(pointerIndex);
		} else {
			result = event.getY();
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// These bits hold the index of the pointer that changed; for example, a second finger
		// going down gives index 1.
		final int actionIndex = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		final int id = event.getPointerId(actionIndex);

		switch(action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			activePointer = id;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:

			break;
		case MotionEvent.ACTION_MOVE:

			break;
		case MotionEvent.ACTION_CANCEL:
			activePointer = -1;
			break;
		case MotionEvent.ACTION_POINTER_UP:

			if(id == activePointer) {
				int newIndex = (actionIndex == 0) ? 1 : 0;
				activePointer = event.getPointerId(newIndex);

				if(canDrag()) {
					callbacks.onTouchCancel(lastX, lastY);
				}

				lastX = event.getX(newIndex);
				lastY = event.getY(newIndex);

				if(canDrag()) {
					callbacks.onTouchDown(lastX, lastY);
				}
			}

			break;
		case MotionEvent.ACTION_UP:

			activePointer = -1;
			break;
		default:

			break;
		}

		// findPointerIndex gives -1 once no pointer is active, and readX and readY then fall back
		// to the primary pointer.
		pointerIndex = event.findPointerIndex(activePointer);

		return super.onTouchEvent(event);
	}

}
