/*
 * A small stand-in for the Baidu map SDK's Marker, because the Baidu map SDK (a map renderer) is
 * not served here. A titled point on the map, shown by MapView as a tappable row.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    final BitmapDescriptor icon;
    private final LatLng mPosition;
    private final String mTitle;

    Marker(BitmapDescriptor icon, LatLng position, String title) {
        this.icon = icon;
        mPosition = position;
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public LatLng getPosition() {
        return mPosition;
    }
}
