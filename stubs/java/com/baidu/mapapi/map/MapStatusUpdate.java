/*
 * A small stand-in for the Baidu map SDK's MapStatusUpdate, because the Baidu map SDK (a map
 * renderer) is not served here. A change of map status for BaiduMap.setMapStatus.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

    final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }
}
