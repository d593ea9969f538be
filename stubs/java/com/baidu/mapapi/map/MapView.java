/*
 * A small stand-in for the Baidu map SDK's MapView, because the Baidu map SDK (a map renderer) is
 * not served here. A plain FrameLayout: a status line (zoom, centre, own location), one tappable
 * row per marker with its icon, title and position, and +/- zoom buttons.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Unlike the Baidu SDK's MapView, which draws a map, this one draws none: markers added through
 * getMap() become rows in a scrolling list, and zooming changes only the number in the status
 * text.
 */
public class MapView extends FrameLayout {

    private final BaiduMap mBaiduMap = new BaiduMap(this);
    private final TextView mStatusText;
    private final LinearLayout mMarkerList;
    private final LinearLayout mZoomControls;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.rgb(0xE3, 0xED, 0xF2));
        int padding = dp(12);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        mStatusText = new TextView(context);
        mStatusText.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        mStatusText.setPadding(padding, padding, padding, padding);
        content.addView(mStatusText);
        mMarkerList = new LinearLayout(context);
        mMarkerList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(mMarkerList);
        content.addView(scroll, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mZoomControls = new LinearLayout(context);
        mZoomControls.addView(zoomButton("+", 1));
        mZoomControls.addView(zoomButton("-", -1));
        mZoomControls.setVisibility(GONE);
        addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return mBaiduMap;
    }

    public void showZoomControls(boolean show) {
        mZoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    public void onResume() {
        // Nothing is drawn continuously, so there is nothing to restart.
    }

    public void onPause() {
        // Nothing is drawn continuously, so there is nothing to stop.
    }

    /**
     * Only the marker rows are removed here, whereas the SDK's onDestroy releases the map itself;
     * the status line and zoom buttons stay.
     */
    public void onDestroy() {
        mMarkerList.removeAllViews();
    }

    void addMarkerView(Marker marker) {
        TextView row = new TextView(getContext());
        row.setText(marker.getTitle() + "\n"
                + BaiduMap.format(marker.getPosition().latitude, marker.getPosition().longitude));
        row.setTextColor(Color.rgb(0x0D, 0x47, 0xA1));
        row.setPadding(dp(12), dp(8), dp(12), dp(8));
        row.setCompoundDrawablePadding(dp(8));
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (marker.icon != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(marker.icon.resourceId, 0, 0, 0);
        }
        row.setOnClickListener(v -> mBaiduMap.onMarkerViewClicked(marker));
        mMarkerList.addView(row);
    }

    void showStatus(String text) {
        mStatusText.setText(text);
    }

    private Button zoomButton(String label, float amount) {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(v -> mBaiduMap.zoomBy(amount));
        return button;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
