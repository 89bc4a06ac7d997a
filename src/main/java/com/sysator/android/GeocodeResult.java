package com.sysator.android;

import com.mappy.androidpagesjaunes.R;

/**
 * Holds one geocoding outcome: coordinates, an optional country code and an error resource id,
 * with sentinel values for an unset coordinate and for no error. The parser builds it and may fill
 * in the country code later. IntentQueueThread compares getErrorMessageId against noError to
 * decide success.
 */
final class GeocodeResult {

    final GeocoderIntentParser owner;
    
    public final double invalidCoordinate;
    public final int noError;

    private double latitude;
    private double longitude;
    private int errorMessageId;
    private String countryCode;
    
    public GeocodeResult(GeocoderIntentParser owner) {
        super();
        this.owner = owner;
        // The sentinels are instance fields, so callers compare against result.noError rather than
        // against a shared constant.
        this.invalidCoordinate = -10000000;
        this.noError = -9999999;
        this.latitude = this.invalidCoordinate;
        this.longitude = this.invalidCoordinate;
        this.errorMessageId = this.noError;
        this.countryCode = null;
    }

    /**
     * Coordinates are stored as given, with no range check, and the error id stays at noError.
     */
    public GeocodeResult(GeocoderIntentParser owner, double latitude, double longitude) {
        super();
        this.owner = owner;
        this.invalidCoordinate = -10000000;
        this.noError = -9999999;
        this.latitude = this.invalidCoordinate;
        this.longitude = this.invalidCoordinate;
        this.errorMessageId = this.noError;
        this.countryCode = null;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    final String getCountryCode() {
        return this.countryCode;
    }

    final void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }

    final double getLatitude() {
        return this.latitude;
    }
    final double getLongitude() {
        return this.longitude;
    }
    
    /**
     * Marks the result as failed; the coordinates keep whatever they held, which is
     * invalidCoordinate for results built with the one-argument constructor.
     */
    final void setDataConnectionError() {
        this.errorMessageId = R.string.data_connection_failed;
    }
    
    /**
     * Returns the error message resource id; -9999999 means no error.
     */
    final int getErrorMessageId() {
        return this.errorMessageId;
    }

}
