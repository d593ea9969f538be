/*
 * A small stand-in for the Baidu map SDK's BaiduMap, because the Baidu map SDK (a map renderer) is
 * not served here. It keeps the map status (zoom, centre), the own-location data and the overlays,
 * and has its MapView show them: the status as text, each marker as a tappable row that calls the
 * marker click listener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView mMapView;
    private OnMarkerClickListener mOnMarkerClickListener;
    private float mZoom = 12;
    private LatLng mTarget;
    private boolean mMyLocationEnabled;
    private MyLocationData mMyLocationData;

    BaiduMap(MapView mapView) {
        mMapView = mapView;
    }

    public void setMapType(int mapType) {
        // The plain view has only the normal look.
    }

    /**
     * Fields the update leaves unset keep their current values.
     */
    public void setMapStatus(MapStatusUpdate update) {
        if (update.mapStatus.zoom != null) {
            mZoom = update.mapStatus.zoom;
        }
        if (update.mapStatus.target != null) {
            mTarget = update.mapStatus.target;
        }
        showStatus();
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        showStatus();
    }

    public void setMyLocationData(MyLocationData data) {
        mMyLocationData = data;
        showStatus();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            mMapView.addMarkerView((Marker) overlay);
        }
        return overlay;
    }

    void zoomBy(float amount) {
        mZoom += amount;
        showStatus();
    }

    void onMarkerViewClicked(Marker marker) {
        if (mOnMarkerClickListener != null) {
            mOnMarkerClickListener.onMarkerClick(marker);
        }
    }

    private void showStatus() {
        StringBuilder text = new StringBuilder(String.format(Locale.US, "缩放 %.0f", mZoom));
        if (mTarget != null) {
            text.append("  中心 ").append(format(mTarget.latitude, mTarget.longitude));
        }
        if (mMyLocationEnabled && mMyLocationData != null) {
            text.append("\n我的位置 ").append(format(mMyLocationData.latitude, mMyLocationData.longitude))
                    .append(String.format(Locale.US, "  ±%.0f米  方向 %.0f°",
                            mMyLocationData.accuracy, mMyLocationData.direction));
        }
        mMapView.showStatus(text.toString());
    }

    static String format(double latitude, double longitude) {
        return String.format(Locale.US, "%.6f, %.6f", latitude, longitude);
    }

    public interface OnMarkerClickListener {

        boolean onMarkerClick(Marker marker);
    }
}
