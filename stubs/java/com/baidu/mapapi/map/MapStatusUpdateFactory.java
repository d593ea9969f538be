/*
 * A small stand-in for the Baidu map SDK's MapStatusUpdateFactory, because the Baidu map SDK (a map
 * renderer) is not served here. Makes map status updates.
 */
package com.baidu.mapapi.map;

public class MapStatusUpdateFactory {

    public static MapStatusUpdate newMapStatus(MapStatus mapStatus) {
        return new MapStatusUpdate(mapStatus);
    }
}
