/*
 * A small stand-in for the Baidu map SDK's BitmapDescriptorFactory, because the Baidu map SDK (a
 * map renderer) is not served here. Makes marker images; MapView loads them with its own context.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
