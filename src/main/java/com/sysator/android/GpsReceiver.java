package com.sysator.android;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Iterator;

public class GpsReceiver implements GpsStatus.Listener, LocationListener
{
    protected LocationManager locationManager;
    protected GpsStatus gpsStatus;
    protected int usedSatelliteCount = 0;
    protected int maxSatellites = 20;
    protected int gpsState = -1;
    protected int[] satelliteSnrs = new int[maxSatellites];
    protected boolean listening = false;
    protected double lastLatitude;
    protected double lastLongitude;

    // implemented in native code
    public static native void updateGpsState(int gpsState, int usedSatelliteCount, int[] satelliteSnrs, int maxSatellites);
    public static native void updateGpsLocation(long timestamp, float longitude, float latitude, float altitude, boolean hasAltitude, float speed, boolean hasSpeed, float bearing, boolean hasBearing, float precision, boolean hasPrecision);
    public static native void updateNetworkProvidedLocation(float longitude, float latitude, float precision, boolean hasPrecision);

    public GpsReceiver(Context context)
    {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        startListening();
    }

    public final void startListening()
    {
        if(!listening)
        {
            locationManager.requestLocationUpdates("gps", 1000L, 1F, this);
            try {
                locationManager.addGpsStatusListener(this);
            } catch (UnsupportedOperationException e) {
                // Android 12 and later refuse GpsStatus to apps that target them: location only
            }
            listening = true;
        }
    }

    public final void stopListening()
    {

        if(listening)
        {
            locationManager.removeUpdates(this);
            try {
                locationManager.removeGpsStatusListener(this);
            } catch (UnsupportedOperationException e) {
            }
            listening = false;
        }
    }

    public final double getLatitude()
    {
        if(gpsState == 2 || gpsState == 3) return lastLatitude;
        Location location = locationManager.getLastKnownLocation("network");
        if(location != null)
        {
            updateNetworkProvidedLocation((float)location.getLongitude(), (float)location.getLatitude(), location.getAccuracy(), location.hasAccuracy());
            return location.getLatitude();
        }
        else
        {
            return lastLatitude;
        }
    }

    public final double getLongitude()
    {
        if(gpsState == 2 || gpsState == 3) return lastLongitude;
        Location location = locationManager.getLastKnownLocation("network");
        if(location != null)
        {
            updateNetworkProvidedLocation((float)location.getLongitude(), (float)location.getLatitude(), location.getAccuracy(), location.hasAccuracy());
            return location.getLongitude();
        }
        else
        {
            return lastLongitude;
        }
    }

    public void onGpsStatusChanged(int event)
    {
        switch(event)
        {
        case 4: // '\004'
        {
            if(gpsState == -1)
                gpsState = 1;
            GpsStatus gpsstatus = gpsStatus;
            if(gpsstatus != null)
                gpsstatus = locationManager.getGpsStatus(gpsstatus);
            else
                gpsstatus = locationManager.getGpsStatus(null);
            gpsStatus = gpsstatus;
            if(satelliteSnrs == null || maxSatellites != gpsstatus.getMaxSatellites())
            {
                satelliteSnrs = new int[gpsstatus.getMaxSatellites()];
                maxSatellites = satelliteSnrs.length;
            }
            int i = 0;
            int j = 0;
            int k = 0;
            for(Iterator iterator = gpsstatus.getSatellites().iterator(); iterator.hasNext();)
            {
                GpsSatellite gpssatellite = (GpsSatellite)iterator.next();
                boolean flag = gpssatellite.usedInFix();
                if(flag)
                {
                    satelliteSnrs[j] = (int)(gpssatellite.getSnr() + 0.5F);
                    k++;
                    i++;
                } else
                {
                    satelliteSnrs[j] = -(int)(gpssatellite.getSnr() + 0.5F);
                    i++;
                }
                j++;
            }

            for(; j < satelliteSnrs.length; j++)
                satelliteSnrs[j] = 0x0;

            if(k != 0)
            {
                if(k > usedSatelliteCount)
                    usedSatelliteCount = k;
                if(k < 3)
                    gpsState = 1;
                else
                if(k == 3)
                    gpsState = 2;
                else
                    gpsState = 3;
            } else
            if(i < 3)
            {
                usedSatelliteCount = 0;
                gpsState = 1;
            }
            updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
            break;
        }
        case 2: // '\002'
            if(gpsState != -1)
            {
                gpsState = -1;
                updateGpsState(gpsState, 0, satelliteSnrs, 0);
            }
            break;
        case 1: // '\001'
        case 3: // '\003'
            if(gpsState == -1)
            {
                gpsState = 1;
                updateGpsState(gpsState, 0, satelliteSnrs, 0);
            }
            break;
        default:
            break;
        }
    }

    public void onLocationChanged(Location location)
    {
        int i = 0;
        if(gpsState == -1)
        {
            gpsState = 1;
            i = 1;
        }
        int j = usedSatelliteCount;
        Bundle bundle = location.getExtras();
        if(bundle != null && bundle.containsKey("satellites"))
            j = bundle.getInt("satellites");
        int k;
        if(j < 3)
            k = 1;
        else
        if(j == 3)
            k = 2;
        else
            k = 3;
        if(k != gpsState)
        {
            gpsState = k;
            i = 1;
        }
        if(j != usedSatelliteCount)
        {
            usedSatelliteCount = j;
            i = 1;
        }
        if(i == 1)
            updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
        updateGpsLocation(location.getTime(), (float)location.getLongitude(), (float)location.getLatitude(), (float)location.getAltitude(), location.hasAltitude(), location.getSpeed(), location.hasSpeed(), location.getBearing(), location.hasBearing(), location.getAccuracy(), location.hasAccuracy());
        lastLatitude = location.getLatitude();
        lastLongitude = location.getLongitude();
    }

    public void onProviderDisabled(String s)
    {
    	  gpsState = -1;
          usedSatelliteCount = 0;
          updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
    }

    public void onProviderEnabled(String s)
    {
    	 if(gpsState == -1)
         {
             gpsState = 1;
             updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
         }
    }

    public void onStatusChanged(String s, int i, Bundle bundle)
    {
    	usedSatelliteCount = bundle.getInt("satellites");
        if(i == 2)
        {
            if(usedSatelliteCount < 3)
                gpsState = 1;
            else
            if(usedSatelliteCount == 3)
                gpsState = 2;
            else
                gpsState = 3;
        } else
        if(i == 1)
            gpsState = 1;
        else
            gpsState = -1;
        updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
    }
}
