package com.sysator.android;

import android.view.Surface;

import java.util.TimerTask;

/**
 * 
 * <code>CompassTask</code> classes are used to delegate 
 * the non-blocking execution of processing a change in the 
 * compass's current degree to a background thread
 * 
 */
final class CompassTask extends TimerTask {

	final SensorsReceiver receiver;

 	CompassTask(SensorsReceiver receiver) {
        this.receiver = receiver;
    }
	
    /**
     *updates the underlying compass's value for a given orientation of the device in the 
     * background
     */
    @Override
    public final void run(){
		// The azimuth is corrected by the screen rotation, and the chosen rotation is remembered.
		// For example, an azimuth of 300 at rotation 270 is reported as 30.
		if (receiver.isPortraitNear0()) {
			receiver.previousOrientation = Surface.ROTATION_0;
			SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth, receiver.lastAccuracy);
		} else if (receiver.isLandscapeNear270()) {
			receiver.previousOrientation = Surface.ROTATION_270;
			SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth - 270, receiver.lastAccuracy);

		} else if (receiver.isLandscapeNear90()) {
			receiver.previousOrientation = Surface.ROTATION_90;
			SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth - 90, receiver.lastAccuracy);

		} else {
			// When no rotation test matches, the last remembered rotation is reused. Only this
			// path applies a 180 offset.
			switch (receiver.previousOrientation) {
			case Surface.ROTATION_0:
				SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth, receiver.lastAccuracy);
				break;
			case Surface.ROTATION_270:
				SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth - 270, receiver.lastAccuracy);
				break;
			case Surface.ROTATION_180:
				SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth - 180, receiver.lastAccuracy);
				break;
			case Surface.ROTATION_90:
				SensorsReceiver.onCompassSensorValuesChanged( receiver.azimuth - 90, receiver.lastAccuracy);
				break;
			default:  break;
			}
		}
		// This clears the flag last so that the next sensor reading can schedule a new task.
		receiver.compassTaskPending = false;

    }

}
