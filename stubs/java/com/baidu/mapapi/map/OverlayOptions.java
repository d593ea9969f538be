/*
 * A small stand-in for the Baidu map SDK's OverlayOptions, because the Baidu map SDK (a map
 * renderer) is not served here. Describes an overlay that BaiduMap.addOverlay creates.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    abstract Overlay createOverlay();
}
