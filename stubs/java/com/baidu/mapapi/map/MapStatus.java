/*
 * A small stand-in for the Baidu map SDK's MapStatus, because the Baidu map SDK (a map renderer) is
 * not served here. A zoom level and a centre; either may be left unset.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MapStatus {

    final Float zoom;
    final LatLng target;

    private MapStatus(Float zoom, LatLng target) {
        this.zoom = zoom;
        this.target = target;
    }

    public static final class Builder {

        private Float mZoom;
        private LatLng mTarget;

        public Builder zoom(float zoom) {
            mZoom = zoom;
            return this;
        }

        public Builder target(LatLng target) {
            mTarget = target;
            return this;
        }

        public MapStatus build() {
            return new MapStatus(mZoom, mTarget);
        }
    }
}
