/*
 * A small stand-in for the Baidu map SDK's SDKInitializer, because the Baidu map SDK (a map
 * renderer) is not served here. The map here is a plain view, so there is no engine to load and no
 * coordinate conversion to set up.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
        // Nothing to load: MapView shows markers as plain child views.
    }

    public static void setCoordType(CoordType coordType) {
        // Positions are shown as given, in whatever system the caller uses.
    }
}
