package com.symetia.passenger.utils;

/**
 * Converts between WGS-84 (GPS), GCJ-02 (the system used by Chinese map services such as Amap)
 * and BD-09 (Baidu). Every method takes the longitude first, then the latitude. Points outside
 * China have no GCJ-02 offset, so WGS-84 and GCJ-02 conversions return them unchanged there.
 */
public class PositionUtil {

    private static final double PI = 3.1415926535897932384626;
    private static final double X_PI = PI * 3000.0 / 180.0;
    // Krasovsky 1940 ellipsoid: semi-major axis and eccentricity squared.
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * WGS-84 to GCJ-02.
     */
    public static Location gps84_To_Gcj02(double lon, double lat) {
        if (outOfChina(lon, lat)) {
            return new Location(lon, lat);
        }
        double[] delta = delta(lon, lat);
        return new Location(lon + delta[0], lat + delta[1]);
    }

    /**
     * GCJ-02 to WGS-84. The offset is taken at the GCJ-02 point itself, which is within a few
     * metres of the exact inverse.
     */
    public static Location gcj_To_Gps84(double lon, double lat) {
        if (outOfChina(lon, lat)) {
            return new Location(lon, lat);
        }
        double[] delta = delta(lon, lat);
        return new Location(lon - delta[0], lat - delta[1]);
    }

    /**
     * GCJ-02 to BD-09.
     */
    public static Location gcj02_To_Bd09(double lon, double lat) {
        double z = Math.sqrt(lon * lon + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lon) + 0.000003 * Math.cos(lon * X_PI);
        return new Location(z * Math.cos(theta) + 0.0065, z * Math.sin(theta) + 0.006);
    }

    private static boolean outOfChina(double lon, double lat) {
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * The GCJ-02 offset {dLon, dLat} in degrees at the given point.
     */
    private static double[] delta(double lon, double lat) {
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        return new double[]{dLon, dLat};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320.0 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
