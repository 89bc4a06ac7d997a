package com.sysator.android;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

/**
 * <code>OrientationListener</code> extends
 * {@link android.view.OrientationEventListener} and is used to
 * track orientation changes.
 * 
 * @see android.view.OrientationEventListener
 * 
 */
final class OrientationListener extends OrientationEventListener {

	final SensorsReceiver receiver;

	/**
	 * Constructs a {@link android.view.OrientationEventListener} class
	 * 
	 * @param context
	 *            the Activity context to be used for registering the listener
	 */
	OrientationListener(SensorsReceiver receiver, Context context) {
		// SENSOR_DELAY_NORMAL sets how often orientation updates are delivered.
		super(context, SensorManager.SENSOR_DELAY_NORMAL);
		this.receiver = receiver;
	}

	/**
	 * Called any time an orientation change occurs.
	 * 
	 * @param orientation
	 *            the new orientation in degrees
	 */
	@Override
	public final void onOrientationChanged(int orientation) {
		// The value is stored raw. OrientationEventListener reports 0 to 359 degrees, or
		// ORIENTATION_UNKNOWN (-1) when the device lies flat.
		receiver.orientationDegrees = orientation;
	}

}
