/*
 * A small stand-in for the Baidu walk-navigation SDK's WalkRouteNodeInfo, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. A route's start or end: a position
 * and a name.
 */
package com.baidu.mapapi.walknavi.params;

import com.baidu.mapapi.model.LatLng;

public class WalkRouteNodeInfo {

    private LatLng mLocation;
    private String mKeyword;

    public LatLng getLocation() {
        return mLocation;
    }

    public void setLocation(LatLng location) {
        mLocation = location;
    }

    public String getKeyword() {
        return mKeyword;
    }

    public void setKeyword(String keyword) {
        mKeyword = keyword;
    }
}
