/*
 * A small stand-in for the AMap location SDK's point, because that SDK is not served here.
 */
package com.amap.api.location;

public class DPoint {

    private double longitude;
    private double latitude;

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
}
