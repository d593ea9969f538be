/*
 * A small stand-in for the Baidu location SDK's BDLocation, because the Baidu location SDK (a
 * device's location service) is not served here. One location result: its type code, position,
 * accuracy, direction and, when asked for, city and province.
 */
package com.baidu.location;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    double latitude;
    double longitude;
    float radius;
    float direction;
    String city;
    String province;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * @return the accuracy in metres
     */
    public float getRadius() {
        return radius;
    }

    /**
     * @return the direction of travel in degrees clockwise from north
     */
    public float getDirection() {
        return direction;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
