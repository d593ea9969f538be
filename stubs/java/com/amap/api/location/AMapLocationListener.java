/*
 * A small stand-in for the AMap location SDK's listener, because that SDK is not served here.
 */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
