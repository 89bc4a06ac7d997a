/*
 * Reads the device's orientation sensor as a compass and forwards its state to native code. The
 * constructor looks up the default orientation sensor and sets the static compassAvailable flag;
 * start() registers sensorListener at the fastest rate and enables the orientation listener, and
 * stop() undoes both. readyToSend throttles calibration prompts: an unreliable reading sends one
 * message to the handler, and a later usable accuracy allows the next one. The three orientation
 * helpers combine the current screen orientation with orientationDegrees.
 */
package com.sysator.android;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.OrientationEventListener;

import java.util.Timer;

public class SensorsReceiver
{
	boolean compassTaskPending = false;
	private Context context;
	Handler messageHandler;
	private SensorManager sensorManager;
    public float azimuth;
    float lastHeading;
    int lastAccuracy;
    /**
     * Static, so it is shared by every instance: while one instance is listening, start() on
     * another registers nothing.
     */
    private static boolean listening = false;
    private Sensor compassSensor;
    private final int threshold = 5;
    private final int invalidValue = -1;
    private final int maxValue = 100;
    /**
     * Static and set true only when a default orientation sensor exists; nothing here resets it to
     * false.
     */
    public static boolean compassAvailable = false;
	boolean readyToSend = true;
	Timer timer;
	private DisplaySurface displaySurface;
	public SensorsReceiver(Context aContext, Handler aMessageHandler, DisplaySurface
	                aDisplaySurface) {
		context = aContext;
		messageHandler = aMessageHandler;
		displaySurface = aDisplaySurface;
		sensorManager = (SensorManager) aContext.getSystemService(Context.SENSOR_SERVICE);
		lastHeading = 0;
	    lastAccuracy = 0;
		if (sensorManager != null)
		{
			compassSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			if (compassSensor != null)
				compassAvailable = true;
		}
		orientationListener = new OrientationListener(this, context);
	}
	public final void start()
	{
		// The guard prevents registering twice, and the timer is created only here, which is why
		// stop() cancels it only while listening.
		if(!listening && compassAvailable)
		{
	        sensorManager.registerListener(sensorListener,
	        		compassSensor,
	                SensorManager. SENSOR_DELAY_FASTEST);
	        listening = true;
	        timer = new Timer();
		}
		if(orientationListener.canDetectOrientation())
		{
			orientationListener.enable();
		}
		
	}
	public final void stop()
	{
		if(listening) {
	         sensorManager.unregisterListener(sensorListener, compassSensor);
	         listening = false;
	         timer.cancel();
	     }
		// Runs even when not listening, so native code always receives azimuth -1 with accuracy 0
		// after a stop.
		onCompassSensorValuesChanged(-1, 0);
		if(orientationListener.canDetectOrientation())
		{
			orientationListener.disable();
		}
	}

	// asks the message handler for the compass calibration prompt; only once until readyToSend is set again
	void requestCompassCalibration()
	{
		// After one request, more unreliable readings send nothing until onAccuracyUpdated() sets
		// readyToSend back to true.
		if (readyToSend)
		{
			Message tMessage = messageHandler.obtainMessage();
			Bundle tBundle = new Bundle();
			tBundle.putInt("aType", 20);
			tMessage.setData(tBundle);
			messageHandler.sendMessage(tMessage);
			readyToSend = false;
		}
	}

	// an unreliable compass asks for calibration
	void onAccuracyUnreliable()
	{
		requestCompassCalibration();
	}

	// a usable accuracy allows the next calibration request
	void onAccuracyUpdated()
	{
		readyToSend = true;
	}

	// portrait screen with the device held close to 0 degrees
	boolean isPortraitNear0()
	{
		// The range wraps around 0: for example 320 and 45 match, while 61 through 299 do not.
		return DisplaySurface.getScreenOrientation() == Configuration.ORIENTATION_PORTRAIT
				&& (orientationDegrees >= 300 && orientationDegrees < 360
						|| orientationDegrees >= 0 && orientationDegrees <= 60);
	}

	// landscape screen with the device held close to 270 degrees
	boolean isLandscapeNear270()
	{
		// Inclusive band of 60 degrees either side of 270: 210 and 330 match, 200 does not.
		return DisplaySurface.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && orientationDegrees >= 210 && orientationDegrees <= 330;
	}

	// landscape screen with the device held close to 90 degrees
	boolean isLandscapeNear90()
	{
		return DisplaySurface.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE && orientationDegrees >= 30 && orientationDegrees <= 150;
	}

    private final SensorEventListener sensorListener = new SensorListener(this);
    
    public static native void onCompassSensorValuesChanged(float compassAzimuth, int sensorAccuracy);

    private final OrientationEventListener orientationListener;

    /**
     * Compared against degree ranges from 0 to 359 by the three orientation helpers.
     */
    int orientationDegrees;
    int previousOrientation;
    
 
    
}
