package com.sysator.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * <code>SensorListener</code> classes are called from
 * {@link android.hardware.SensorManager} any time
 * a sensor value has changed.
 * 
 * @see android.hardware.SensorManager
 * 
 */
final class SensorListener implements SensorEventListener {

	final SensorsReceiver receiver;

	SensorListener(SensorsReceiver receiver) {
		this.receiver = receiver;
	}

	/**
	 * Called when a device sensor{@link android.hardware.Sensor} value fires
	 * 
	 * @param event
	 *            the {@link android.hardware.Sensor} changed values event
	 */
	@Override
	public final void onSensorChanged(SensorEvent event) {
		
		// Only orientation sensor events are handled; readings from any other sensor type are
		// dropped.
		if (event.sensor.getType() != Sensor.TYPE_ORIENTATION) {
			return;
		} 
		// Readings are ignored until a reliable accuracy has been recorded, because lastAccuracy
		// only gets a value above zero in onAccuracyChanged.
		if (receiver.lastAccuracy > 0){
			receiver.azimuth = event.values[0];
			receiver.lastHeading = event.values[0];
			
			// At most one compass task is pending at a time. The task clears compassTaskPending when it
			// finishes, so readings that arrive in the meantime only refresh azimuth.
			if (!receiver.compassTaskPending) {
				CompassTask task = new CompassTask(receiver);
	            receiver.timer.schedule(task, 100);         
	            receiver.compassTaskPending = true;            
	        }
		}
	}

	 /**
	 * Used for accuracy changes in a {@link android.hardware.Sensor}.
	 * 
	 * @param sensor
	 *            the accuracy changed originating {@link android.hardware.Sensor}
	 *            device object
	 * @param accuracy
	 *            the accuracy score as an integer
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			// An unreliable report leaves lastAccuracy at its previous value, so readings keep
			// flowing if an earlier accuracy was good.
			if (accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
				receiver.onAccuracyUnreliable();
			} else {
				receiver.lastAccuracy = accuracy;
				receiver.onAccuracyUpdated();
			}
		}
	}

}
