/*
 * Tracks GPS fixes and satellite status and pushes them to native code through three static native
 * methods. gpsState is -1 with no GPS, 1 while searching or with fewer than three satellites, 2
 * with exactly three and 3 with four or more; callbacks recompute it and report it through
 * updateGpsState. Fixes update lastLatitude and lastLongitude, which the getters return while the
 * state is 2 or 3; otherwise the getters prefer the network provider's last known location.
 * Listening starts in the constructor and is toggled by startListening and stopListening.
 */
package com.sysator.android;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;

import java.util.Iterator;

public class GpsReceiver implements GpsStatus.Listener, LocationListener
{
    protected LocationManager locationManager;
    protected GpsStatus gpsStatus;
    /**
     * Satellites in use as last reported; the status handler only raises it, while the location,
     * status and provider callbacks can set it lower or reset it.
     */
    protected int usedSatelliteCount = 0;
    /**
     * 20 sizes satelliteSnrs until the first satellite-status event resizes it to the reported
     * maximum.
     */
    protected int maxSatellites = 20;
    protected int gpsState = -1;
    /**
     * SNR of each satellite rounded to an int, positive when the satellite is used in the fix,
     * negative when it is only seen, 0 in unused slots.
     */
    protected int[] satelliteSnrs = new int[maxSatellites];
    protected boolean listening = false;
    protected double lastLatitude;
    protected double lastLongitude;

    // implemented in native code
    public static native void updateGpsState(int gpsState, int usedSatelliteCount, int[] satelliteSnrs, int maxSatellites);
    /**
     * Coordinates are narrowed to float, which keeps only about seven significant digits.
     */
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
            // Requests updates at most every 1000 ms or after 1 m of movement.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 1F, this);
            // GpsStatus listeners are refused (UnsupportedOperationException) from Android 12 on
            try { locationManager.addGpsStatusListener(this); } catch (UnsupportedOperationException e) {}
            listening = true;
        }
    }

    public final void stopListening()
    {

        if(listening)
        {
            locationManager.removeUpdates(this);
            try { locationManager.removeGpsStatusListener(this); } catch (UnsupportedOperationException e) {}
            listening = false;
        }
    }

    public final double getLatitude()
    {
        // Only a state of 2 or 3 trusts the last GPS fix.
        if(gpsState == 2 || gpsState == 3) return lastLatitude;
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(location != null)
        {
            // Each read also pushes the network location to native code, so calling the getter has
            // that side effect.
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
        Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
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
        case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
        {
            if(gpsState == -1)
                gpsState = 1;
            // getGpsStatus fills a passed-in GpsStatus in place, so the previous object is reused
            // instead of allocating one per event.
            GpsStatus status = gpsStatus;
            if(status != null)
                status = locationManager.getGpsStatus(status);
            else
                status = locationManager.getGpsStatus(null);
            gpsStatus = status;
            // Reallocates when the reported maximum differs, which keeps indexes within bounds for
            // the loop below.
            if(satelliteSnrs == null || maxSatellites != status.getMaxSatellites())
            {
                satelliteSnrs = new int[status.getMaxSatellites()];
                maxSatellites = satelliteSnrs.length;
            }
            int seenCount = 0;
            int index = 0;
            int usedInFixCount = 0;
            for(Iterator iterator = status.getSatellites().iterator(); iterator.hasNext();)
            {
                GpsSatellite satellite = (GpsSatellite)iterator.next();
                boolean usedInFix = satellite.usedInFix();
                if(usedInFix)
                {
                    // Rounds by adding 0.5 and truncating; an SNR of 27.6 becomes 28 when used in
                    // the fix and -28 when only seen.
                    satelliteSnrs[index] = (int)(satellite.getSnr() + 0.5F);
                    usedInFixCount++;
                    seenCount++;
                } else
                {
                    satelliteSnrs[index] = -(int)(satellite.getSnr() + 0.5F);
                    seenCount++;
                }
                index++;
            }

            // Zeroes the remaining slots so satellites from an earlier event do not linger.
            for(; index < satelliteSnrs.length; index++)
                satelliteSnrs[index] = 0;

            // With satellites in the fix, the count is only raised and the state follows it; for
            // example, 4 gives state 3. With none in the fix, the state drops to 1 and the count
            // resets only when fewer than three satellites are seen; otherwise both stay as they
            // were.
            if(usedInFixCount != 0)
            {
                if(usedInFixCount > usedSatelliteCount)
                    usedSatelliteCount = usedInFixCount;
                if(usedInFixCount < 3)
                    gpsState = 1;
                else
                if(usedInFixCount == 3)
                    gpsState = 2;
                else
                    gpsState = 3;
            } else
            if(seenCount < 3)
            {
                usedSatelliteCount = 0;
                gpsState = 1;
            }
            updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
            break;
        }
        case GpsStatus.GPS_EVENT_STOPPED:
            // Reported only on the transition, with zero counts.
            if(gpsState != -1)
            {
                gpsState = -1;
                updateGpsState(gpsState, 0, satelliteSnrs, 0);
            }
            break;
        case GpsStatus.GPS_EVENT_STARTED:
        case GpsStatus.GPS_EVENT_FIRST_FIX:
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
        int changed = 0;
        if(gpsState == -1)
        {
            gpsState = 1;
            changed = 1;
        }
        int satellites = usedSatelliteCount;
        Bundle extras = location.getExtras();
        // The provider may put a satellites count in the extras; without it, the last count from
        // status events is used.
        if(extras != null && extras.containsKey("satellites"))
            satellites = extras.getInt("satellites");
        int newState;
        // Same mapping as the status handler: 2 gives 1, 3 gives 2, and 5 gives 3.
        if(satellites < 3)
            newState = 1;
        else
        if(satellites == 3)
            newState = 2;
        else
            newState = 3;
        if(newState != gpsState)
        {
            gpsState = newState;
            changed = 1;
        }
        if(satellites != usedSatelliteCount)
        {
            usedSatelliteCount = satellites;
            changed = 1;
        }
        // The state is pushed only when something changed, but the location is pushed on every
        // fix.
        if(changed == 1)
            updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
        updateGpsLocation(location.getTime(), (float)location.getLongitude(), (float)location.getLatitude(), (float)location.getAltitude(), location.hasAltitude(), location.getSpeed(), location.hasSpeed(), location.getBearing(), location.hasBearing(), location.getAccuracy(), location.hasAccuracy());
        lastLatitude = location.getLatitude();
        lastLongitude = location.getLongitude();
    }

    public void onProviderDisabled(String provider)
    {
    	  gpsState = -1;
          usedSatelliteCount = 0;
          updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
    }

    public void onProviderEnabled(String provider)
    {
    	 if(gpsState == -1)
         {
             gpsState = 1;
             updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
         }
    }

    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    	// The extras count replaces the stored count before the status decides the state.
    	usedSatelliteCount = extras.getInt("satellites");
        // AVAILABLE maps the count to 1, 2 or 3, TEMPORARILY_UNAVAILABLE gives 1, and any other
        // status gives -1.
        if(status == LocationProvider.AVAILABLE)
        {
            if(usedSatelliteCount < 3)
                gpsState = 1;
            else
            if(usedSatelliteCount == 3)
                gpsState = 2;
            else
                gpsState = 3;
        } else
        if(status == LocationProvider.TEMPORARILY_UNAVAILABLE)
            gpsState = 1;
        else
            gpsState = -1;
        updateGpsState(gpsState, usedSatelliteCount, satelliteSnrs, maxSatellites);
    }
}
