/*
 * Rescales Android display metrics so that dp sizes map onto a fixed design size, fitting either
 * the screen's long or short edge. The two public methods pick the edge, and setCustomDensity
 * records the app's original density and scaledDensity once and registers a callback that
 * refreshes the scaled value on configuration changes. It then gets a new density from
 * getTargetDensity and writes density, scaledDensity and densityDpi into the application's metrics
 * and, when given, the activity's. The recorded originals live in static fields shared by all
 * calls.
 */
package com.symetia.passenger.utils;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtil {

    /**
     * Zero means nothing is recorded yet and doubles as the first-call flag.
     */
    private static float originalDensity;
    private static float originalScaledDensity;

    public static void setCustomDensityByLongEdge( Activity activity, Application application) {
        setCustomDensity(activity, application, true);
    }

    public static void setCustomDensityByShortEdge(Activity activity, final Application application ) {
        setCustomDensity(activity, application, false);
    }

    private static void setCustomDensity(Activity activity,  final Application application, boolean checkLongEdge) {
        //获取当前app的屏幕显示信息
        final DisplayMetrics displayMetrics = application.getApplicationContext().getResources().getDisplayMetrics();

        // Only the first call records and registers, so repeated calls neither stack callbacks nor
        // mistake an already overwritten density for the original.
        if (originalDensity == 0) {

            //初始化时，记录原始数据
            originalDensity = displayMetrics.density;
            originalScaledDensity = displayMetrics.scaledDensity;

            application.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    //字体切换
                    if (configuration != null && configuration.fontScale > 0) {
                        originalScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }
        // 计算目标值density、scaledDensity、densityDpi
        float targetDensity = getTargetDensity(activity, checkLongEdge, displayMetrics);
        // Keeps the user's font scale: with original density 3.0, scaledDensity 3.3 and target
        // 2.0, this gives 2.2.
        float targetScaledDensity = originalScaledDensity / originalDensity * targetDensity;
        // 160 dpi is density 1.0, so a target of 2.0 gives 320; fractions are truncated.
        int targetDensityDpi = (int) (targetDensity * 160);
        //替换成我们的目标density
        displayMetrics.density = targetDensity;
        displayMetrics.scaledDensity = targetScaledDensity;
        displayMetrics.densityDpi = targetDensityDpi;

        // The activity's resources keep their own metrics, so they are set too; with null activity
        // only the application's change.
        if (activity != null) {
            final DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;
        }
    }

    /**
     * 获取density,matchLongEdge为true时按长边计算,否则按短边计算。
     * @param activity
     * @param matchLongEdge 是否按长边匹配
     * @param displayMetrics 屏幕DisplayMetrics
     * @return 目标density
     */
    private static float getTargetDensity(Activity activity, boolean matchLongEdge, DisplayMetrics displayMetrics) {
        int screenRealWidth = 0;
        int screenRealHeight = 0;
        // 未指定activity或横屏时直接使用DisplayMetrics的宽高，否则交换
        if (activity == null || activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            screenRealWidth = displayMetrics.widthPixels;
            screenRealHeight = displayMetrics.heightPixels;
        } else {
            screenRealWidth = displayMetrics.heightPixels;
            screenRealHeight = displayMetrics.widthPixels;
        }
        //宽不能比高大,交换一下
        if (screenRealWidth > screenRealHeight) {
            int swap = screenRealWidth;
            screenRealWidth = screenRealHeight;
            screenRealHeight = swap;
        }
        //高宽比
        float sHWRatio = (screenRealHeight * 1.0f) / screenRealWidth;
        float tWidth;
        float tHeight;
        // Ratios from about 1.18 to 1.48 count as 4:3 and use a 480x640 design; others use width
        // 360 and a height matching the real ratio, e.g. 1080x1920 gives 360x640.
        if (Math.abs(sHWRatio - 4 / 3f) <= 0.15f) {
            tWidth = 480;
            tHeight = 640;
        } else {
            tWidth = 360;
            tHeight = 360 * sHWRatio;
        }
        //这里得出density值
        float targetDensity = 1f;
        // Outside the 4:3 case both edges give the same result (1080/360 = 1920/640 = 3.0); inside
        // it they differ, e.g. 1200x1700 gives 1700/640 ≈ 2.66 by long edge and 1200/480 = 2.5 by
        // short.
        if (matchLongEdge) {
            targetDensity = screenRealHeight / tHeight;
        } else {
            targetDensity = screenRealWidth / tWidth;
        }
        return targetDensity;
    }
}
