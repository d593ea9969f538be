package com.synovo.framework.helper;

import android.util.Log;

public class StackHelper {

    private static final String TAG = "framework";

    /**
     * Logs the throwable with its stack and causes at error level.
     */
    public static void printStack(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }
}
