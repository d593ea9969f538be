/*
 * Writes debug lines to the Android log, each prefixed with the file and line of the call site.
 * The on/off switch and tag are read once from AttrGet in the static block. d and e behave the
 * same and both log at error level.
 */
package com.synovo.framework.helper;

import android.util.Log;

public class SuperLog {


    /**
     * Stays true and TAG keeps "framework" if AttrGet throws during class setup.
     */
    private static boolean SHOW_LOG = true;
    //默认log标签
    private static String TAG = "framework";

    static {
        try {
            SHOW_LOG = AttrGet.isShowLog();
            TAG = AttrGet.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * めっちゃ便利な log
     *
     * @param message log的内容
     */
    public static void d(Object message) {
        if (SHOW_LOG) {
            // Only the first line carries the call-site prefix, and later lines are tab-indented,
            // so "a\nb" logs "(X.java:12):a" then "\tb".
            String[] msgArrays = String.valueOf(message).split("\\n");
            Log.e(TAG, getLineInfo(0) + msgArrays[0] + "\n");
            for (int i = 1; i < msgArrays.length; i++) {
                Log.e(TAG, "\t" + msgArrays[i] + "\n");
            }
        }
    }

    /**
     * extendsLayer moves the reported site further up the stack, for callers that log on behalf of
     * someone else.
     */
    public static void d(Object message, final int extendsLayer) {
        if (SHOW_LOG) {
            Log.e(TAG, getLineInfo(extendsLayer) + message + "\n");
        }
    }

    public static void e(Object message) {
        if (SHOW_LOG) {
            String[] msgArrays = String.valueOf(message).split("\\n");
            Log.e(TAG, getLineInfo(0) + msgArrays[0] + "\n");
            for (int i = 1; i < msgArrays.length; i++) {
                Log.e(TAG, "\t" + msgArrays[i] + "\n");
            }
        }
    }

    public static void e(Object message, final int extendsLayer) {
        if (SHOW_LOG) {
            Log.e(TAG, getLineInfo(extendsLayer) + message + "\n");
        }
    }


    //用于获取当前行的行数信息
    private static String getLineInfo(final int extendsLayer)
    {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // Frame 0 is getLineInfo and frame 1 is d or e, so frame 2 is the caller. extendsLayer 1
        // gives frame 3, the caller's caller, clamped to the last frame.
        int layer = Math.min(extendsLayer + 2, stackTraceElements.length - 1);
        StackTraceElement ste = stackTraceElements[layer];
        return "(" + ste.getFileName() + ":" + ste.getLineNumber() + "):";
    }


}
