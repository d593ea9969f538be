/*
 * A small stand-in for React Native's ReactApplicationContext, because React Native (a host whose
 * JS engine can't run here) is not served here. The context every module gets, over the
 * application context.
 */
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {

    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext());
    }
}
