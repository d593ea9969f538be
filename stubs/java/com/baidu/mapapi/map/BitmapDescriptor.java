/*
 * A small stand-in for the Baidu map SDK's BitmapDescriptor, because the Baidu map SDK (a map
 * renderer) is not served here. A marker image, kept as its drawable resource.
 */
package com.baidu.mapapi.map;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
