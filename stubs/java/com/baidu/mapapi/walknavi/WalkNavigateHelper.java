/*
 * A small stand-in for the Baidu walk-navigation SDK's WalkNavigateHelper, because the Baidu
 * walk-navigation SDK (a navigation engine) is not served here. The engine starts at once; a route
 * is planned when both its start and end have a position; the guide view is plain text with the
 * planned route, its straight-line distance and whether guidance runs, is paused or has ended.
 * Listeners are called on the main thread.
 */
package com.baidu.mapapi.walknavi;

import android.app.Activity;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.walknavi.adapter.IWEngineInitListener;
import com.baidu.mapapi.walknavi.adapter.IWRoutePlanListener;
import com.baidu.mapapi.walknavi.model.WalkRoutePlanError;
import com.baidu.mapapi.walknavi.params.WalkNaviLaunchParam;
import com.baidu.mapapi.walknavi.params.WalkRouteNodeInfo;

import java.util.Locale;

public class WalkNavigateHelper {

    private static final WalkNavigateHelper INSTANCE = new WalkNavigateHelper();

    private boolean mEngineReady;
    private WalkNaviLaunchParam mRoute;
    private TextView mGuideView;
    private boolean mNavigating;
    private boolean mPaused;

    public static WalkNavigateHelper getInstance() {
        return INSTANCE;
    }

    public void initNaviEngine(Activity activity, IWEngineInitListener listener) {
        mEngineReady = true;
        onMain(listener::engineInitSuccess);
    }

    public void unInitNaviEngine() {
        mEngineReady = false;
        mRoute = null;
    }

    public void routePlanWithRouteNode(WalkNaviLaunchParam param, IWRoutePlanListener listener) {
        onMain(() -> {
            listener.onRoutePlanStart();
            if (!mEngineReady) {
                listener.onRoutePlanFail(WalkRoutePlanError.ENGINE_NOT_INITIALIZED);
            } else if (!hasLocation(param.getStartNodeInfo()) || !hasLocation(param.getEndNodeInfo())) {
                listener.onRoutePlanFail(WalkRoutePlanError.NODE_WITHOUT_LOCATION);
            } else {
                mRoute = param;
                listener.onRoutePlanSuccess();
            }
        });
    }

    /**
     * @return the guide view for the planned route
     */
    public View onCreate(Activity activity) {
        // Returns a plain styled TextView in this stub, not the Baidu SDK's guidance view.
        mGuideView = new TextView(activity);
        mGuideView.setBackgroundColor(Color.WHITE);
        mGuideView.setTextColor(Color.rgb(0x21, 0x21, 0x21));
        mGuideView.setTextSize(18);
        int padding = Math.round(16 * activity.getResources().getDisplayMetrics().density);
        mGuideView.setPadding(padding, padding, padding, padding);
        mNavigating = false;
        mPaused = false;
        showGuide();
        return mGuideView;
    }

    /**
     * The activity is ignored here: this only sets a flag shown in the text, and no guidance runs.
     */
    public void startWalkNavi(Activity activity) {
        mNavigating = true;
        showGuide();
    }

    public void resume() {
        mPaused = false;
        showGuide();
    }

    public void pause() {
        mPaused = true;
        showGuide();
    }

    public void quit() {
        mNavigating = false;
        showGuide();
        mGuideView = null;
        mRoute = null;
    }

    private void showGuide() {
        if (mGuideView == null) {
            return;
        }
        StringBuilder text = new StringBuilder("步行导航\n");
        if (mRoute == null) {
            text.append("没有规划好的路线");
        } else {
            LatLng start = mRoute.getStartNodeInfo().getLocation();
            LatLng end = mRoute.getEndNodeInfo().getLocation();
            float[] distance = new float[1];
            Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, distance);
            text.append(String.format(Locale.US, "起点 %.6f, %.6f\n", start.latitude, start.longitude));
            String keyword = mRoute.getEndNodeInfo().getKeyword();
            text.append("终点 ").append(keyword == null ? "" : keyword + " ")
                    .append(String.format(Locale.US, "%.6f, %.6f\n", end.latitude, end.longitude));
            text.append(String.format(Locale.US, "直线距离约 %.0f 米\n", distance[0]));
            text.append(!mNavigating ? "导航未开始或已结束" : mPaused ? "导航已暂停" : "导航中");
        }
        mGuideView.setText(text);
    }

    private static boolean hasLocation(WalkRouteNodeInfo node) {
        return node != null && node.getLocation() != null;
    }

    private void onMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
