/*
 * Immutable event value bundling one location result: the raw location object plus the city,
 * province and coordinate passed with it.
 */
package com.synovo.zsxy.baidu.event;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;

/**
 * A location fix, posted on the bus and resolved by LocationPromise.
 */
public class OnBdLocation {

    private String city;
    private LatLng latLng;
    /**
     * The full location object is kept beside the separate fields, for readers that need more than
     * the city, province and coordinate.
     */
    private BDLocation location;
    private String province;

    public OnBdLocation(String city, LatLng latLng, BDLocation location, String province) {
        this.city = city;
        this.latLng = latLng;
        this.location = location;
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public BDLocation getLocation() {
        return location;
    }

    public String getProvince() {
        return province;
    }
}
