/*
 * Gives static access to the last activity passed to setInit and to its application context. Most
 * helpers dereference that context and throw NullPointerException if setInit has not run yet;
 * getContext just returns null. inflateView and getContext use the activity, and the rest use the
 * application context. A main-thread Handler lets showToast and postMain be called from any
 * thread.
 */
package com.synovo.framework.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Holds the current activity (set by setInit) and the application context for the static helpers.
 */
public class AttrGet {

    //最近一次显示的吐丝
    public static Toast toast;

    /**
     * Replaced on each setInit, so the helpers use whichever activity was passed last.
     */
    private static Activity activity;
    private static Context appContext;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setInit(Activity current) {
        activity = current;
        appContext = current.getApplicationContext();
    }

    /**
     * @return 当前的 Activity
     */
    public static Context getContext() {
        return activity;
    }

    public static String getPackageName() {
        return appContext.getPackageName();
    }

    public static boolean isShowLog() {
        return isDebug();
    }

    public static boolean isDebug() {
        // Tests the FLAG_DEBUGGABLE bit of the installed application info, and isShowLog follows
        // it.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static String getVersionName() throws PackageManager.NameNotFoundException {
        return appContext.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    }

    public static View inflateView(int layoutId) {
        return LayoutInflater.from(activity).inflate(layoutId, null);
    }

    public static int getColorRes(int colorId) {
        return ContextCompat.getColor(appContext, colorId);
    }

    public static int dp2px(float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.0, which truncates to 5 instead of 4.
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getString(int stringId) {
        return appContext.getString(stringId);
    }

    /**
     * Replaces the toast on screen; callable from any thread.
     */
    public static void showToast(String msg) {
        postMain(() -> {
            if (toast != null) {
                // Cancelling the previous toast first stops messages from queueing behind each
                // other.
                toast.cancel();
            }
            // Uses the application context, so the toast does not rely on an activity still being
            // alive.
            toast = Toast.makeText(appContext, msg, Toast.LENGTH_SHORT);
            toast.show();
        });
    }

    /**
     * Runs at once on the main thread, otherwise posts to it.
     */
    public static void postMain(Runnable runnable) {
        // Comparing loopers shows whether the caller is on the main thread, and running inline
        // there keeps the caller's ordering.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
