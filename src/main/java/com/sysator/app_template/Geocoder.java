package com.sysator.app_template;

/**
 * Empty subclass; geocoding behaviour comes entirely from com.sysator.android.Geocoder.
 */
public class Geocoder extends com.sysator.android.Geocoder {

}
