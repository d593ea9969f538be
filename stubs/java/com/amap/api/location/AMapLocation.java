/*
 * A small stand-in for the AMap location SDK's location result, because that SDK is not served
 * here. Longitude and latitude are GCJ-02 inside China; an error location has a non-zero error
 * code and 0 for both.
 */
package com.amap.api.location;

public class AMapLocation {

    static final int LOCATION_SUCCESS = 0;
    /** No provider has a last known fix. */
    static final int ERROR_NO_FIX = 1;
    /** Location permission is not granted. */
    static final int ERROR_NO_PERMISSION = 2;

    private final int errorCode;
    private final double longitude;
    private final double latitude;
    private final String city;
    private final String district;

    AMapLocation(double longitude, double latitude, String city, String district) {
        this.errorCode = LOCATION_SUCCESS;
        this.longitude = longitude;
        this.latitude = latitude;
        this.city = city;
        this.district = district;
    }

    AMapLocation(int errorCode) {
        this.errorCode = errorCode;
        this.longitude = 0;
        this.latitude = 0;
        this.city = null;
        this.district = null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
