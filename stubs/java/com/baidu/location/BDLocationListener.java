/*
 * A small stand-in for the Baidu location SDK's BDLocationListener, because the Baidu location SDK
 * (a device's location service) is not served here. Receives each result of a LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
