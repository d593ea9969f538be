/*
 * A small stand-in for React Native's ActivityEventListener, because React Native (a host whose JS
 * engine can't run here) is not served here. The context hands it the host activity's results and
 * new intents.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

public interface ActivityEventListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);
}
