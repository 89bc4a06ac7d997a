/*
 * Turns touch and pinch callbacks into Libnav calls. Touch coordinates are truncated to ints, and
 * the last one sent is recorded. A pinch becomes key codes chosen by its direction, and the
 * DisplaySurface's scale and lastZoomKey carry the previous step across calls.
 */
package com.sysator.android;

final class SurfaceTouchListener implements ViewportListener {
	final DisplaySurface surface;
	private int lastX;
	private int lastY;

	SurfaceTouchListener(DisplaySurface surface) {
		this.surface = surface;
		this.lastX = -1;
		this.lastY = -1;
	}

	@Override
	public final void onTouchDown(float x, float y) {
		Libnav.onTouchDown((int) x, (int) y);
		lastX = (int) x;
		lastY = (int) y;
	}

	@Override
	public final boolean onScaleBegin() {
		surface.lastZoomKey = 0;
		surface.scale = 1;
		Registry.verify();
		return true;
	}

	@Override
	public final boolean onScale(float scale) {
		float diff = Math.abs(scale - surface.scale);
		surface.scale = scale;
		String test = "onScale(" + scale + ") ***** " + diff;
		Registry.verify();
		boolean doDispatch = true;
		int key;

		// key code sent to the native side depends on the scale direction
		if(scale > 1) {
			key = 8;
			Registry.verify();
		} else if(scale < 1) {
			key = 9;
			Registry.verify();
		} else {
			key = -52;
			Registry.verify();
			surface.lastZoomKey = 0;
		}

		// Starting from scale 1 and lastZoomKey 0, a scale of 1.2 gives key 8 and diff 0.2, so -52
		// and then 8 are sent. A next scale of 1.205 has diff 0.005 and the same key, so only 8 is
		// resent.
		doDispatch = ((key != surface.lastZoomKey && diff >= 0.01)
				|| (key == -52));

		if(doDispatch == true) {
			Registry.verify();
			Libnav.onKeyDown(-52);
		} else if(surface.lastZoomKey == 0) {
			doDispatch = true;
		} else {
			Libnav.onKeyDown(surface.lastZoomKey);
			doDispatch = false;
		}

		if(doDispatch == true) {
			// lastZoomKey holds the key last sent, so the same direction is not resent.
			surface.lastZoomKey = key;
			Libnav.onKeyDown(surface.lastZoomKey);
		}

		return true;
	}

	/**
	 * Sets things back to the default: no key held and no scaling.
	 */
	@Override
	public final void onScaleEnd() {
		Libnav.onKeyDown(-52);
		surface.lastZoomKey = 0;
		surface.scale = 1.0f;
		Registry.verify();
	}

	@Override
	public final void onTouchCancel(float x, float y) {
		Libnav.onTouchCancel((int) x, (int) y);
		lastX = (int) x;
		lastY = (int) y;
	}

	@Override
	public final void onTouchUp(float x, float y) {
		Libnav.onTouchUp((int) x, (int) y);
		lastX = (int) x;
		lastY = (int) y;
	}

	@Override
	public final void onTouchMove(float x, float y) {
		// A move is dropped unless it is more than 3 pixels from the last sent point on some axis;
		// from (100,100), (102,103) is ignored and (104,100) is sent.
		if(Math.abs(lastX - x) > 3 || Math.abs(lastY - y) > 3) {
			Libnav.onTouchMove((int) x, (int) y);
			lastX = (int) x;
			lastY = (int) y;
		}
	}
}
