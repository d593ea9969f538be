/*
 * A small stand-in for React Native's ReactInstanceManager, because React Native (a host whose JS
 * engine can't run here) is not served here. It owns the one ReactApplicationContext, passes the
 * host activity's lifecycle, results and intents on to it, and falls back to the host's own back
 * handling since no JS can take the back press.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.interfaces.DevOptionHandler;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.LinkedHashMap;
import java.util.Map;

public class ReactInstanceManager {

    private final ReactApplicationContext mReactContext;
    private final boolean mUseDeveloperSupport;
    private final String mJSBundleSource;
    private final DevSupportManager mDevSupportManager = new DevOptions();
    private LifecycleState mLifecycleState;
    private DefaultHardwareBackBtnHandler mDefaultBackButtonImpl;

    ReactInstanceManager(ReactApplicationContext reactContext, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState, String jsBundleSource) {
        mReactContext = reactContext;
        mUseDeveloperSupport = useDeveloperSupport;
        mLifecycleState = initialLifecycleState;
        mJSBundleSource = jsBundleSource;
    }

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }

    public DevSupportManager getDevSupportManager() {
        return mDevSupportManager;
    }

    public LifecycleState getLifecycleState() {
        return mLifecycleState;
    }

    String getJSBundleSource() {
        return mJSBundleSource;
    }

    public void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        mDefaultBackButtonImpl = defaultBackButtonImpl;
        mReactContext.onHostResume(activity);
        mLifecycleState = LifecycleState.RESUMED;
    }

    public void onHostPause() {
        mLifecycleState = LifecycleState.BEFORE_RESUME;
    }

    /**
     * Pauses only when that activity is the current one.
     */
    public void onHostPause(Activity activity) {
        if (activity == mReactContext.getCurrentActivity()) {
            onHostPause();
        }
    }

    public void onHostDestroy() {
        mDefaultBackButtonImpl = null;
        mReactContext.onHostDestroy();
        mLifecycleState = LifecycleState.BEFORE_CREATE;
    }

    /**
     * Destroys only when that activity is the current one.
     */
    public void onHostDestroy(Activity activity) {
        if (activity == mReactContext.getCurrentActivity()) {
            onHostDestroy();
        }
    }

    public void onBackPressed() {
        if (mDefaultBackButtonImpl != null) {
            mDefaultBackButtonImpl.invokeDefaultOnBackPressed();
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        mReactContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onNewIntent(Intent intent) {
        mReactContext.onNewIntent(intent);
    }

    public void showDevOptionsDialog() {
        mDevSupportManager.showDevOptionsDialog();
    }

    /**
     * The developer menu lists the custom options over the current activity. Without developer
     * support it does not open.
     */
    private class DevOptions implements DevSupportManager {

        private final Map<String, DevOptionHandler> mCustomDevOptions = new LinkedHashMap<>();

        @Override
        public void addCustomDevOption(String optionName, DevOptionHandler optionHandler) {
            mCustomDevOptions.put(optionName, optionHandler);
        }

        @Override
        public void showDevOptionsDialog() {
            Activity activity = mReactContext.getCurrentActivity();
            if (!mUseDeveloperSupport || activity == null) {
                return;
            }
            String[] names = mCustomDevOptions.keySet().toArray(new String[0]);
            DevOptionHandler[] handlers = mCustomDevOptions.values().toArray(new DevOptionHandler[0]);
            new AlertDialog.Builder(activity)
                    .setItems(names, (dialog, which) -> handlers[which].onOptionSelected())
                    .show();
        }
    }
}
