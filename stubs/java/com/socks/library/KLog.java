/*
 * A small stand-in for the KLog logging library, because it is not served here: the called
 * methods, over android.util.Log.
 */
package com.socks.library;

import android.util.Log;

public class KLog {

    /** Logs the messages, separated by spaces, as an error under tag. */
    public static void e(String tag, Object... msg) {
        StringBuilder text = new StringBuilder();
        for (Object part : msg) {
            if (text.length() > 0) {
                text.append(' ');
            }
            text.append(part);
        }
        Log.e(tag, text.toString());
    }
}
