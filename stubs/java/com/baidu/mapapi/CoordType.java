/*
 * A small stand-in for the Baidu map SDK's CoordType, because the Baidu map SDK (a map renderer)
 * is not served here. The coordinate system positions are given in.
 */
package com.baidu.mapapi;

public enum CoordType {
    BD09LL
}
