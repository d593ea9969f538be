/*
 * A small stand-in for the Baidu map SDK's Overlay, because the Baidu map SDK (a map renderer) is
 * not served here. Something added onto the map.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
