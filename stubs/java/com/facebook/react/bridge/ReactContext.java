/*
 * A small stand-in for React Native's ReactContext, because React Native (a host whose JS engine
 * can't run here) is not served here. It holds the current activity, the activity-event listeners,
 * the native modules the instance manager created and the device event emitter; each emitted event
 * goes to the listeners a host adds with addDeviceEventListener.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ReactContext extends ContextWrapper {

    private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
    private final List<RCTDeviceEventEmitter> mDeviceEventListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final RCTDeviceEventEmitter mDeviceEventEmitter = (eventName, data) -> {
        for (RCTDeviceEventEmitter listener : mDeviceEventListeners) {
            listener.emit(eventName, data);
        }
    };
    private NativeModuleCallExceptionHandler mExceptionHandler;
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        mActivityEventListeners.add(listener);
    }

    /**
     * Takes the place of JS's device event subscription: the listener gets every event a module
     * emits through getJSModule(RCTDeviceEventEmitter.class), on the thread that emitted it.
     */
    public void addDeviceEventListener(RCTDeviceEventEmitter listener) {
        mDeviceEventListeners.add(listener);
    }

    /**
     * The device event emitter is the only JS module there is here.
     */
    public <T> T getJSModule(Class<T> jsInterface) {
        if (jsInterface != RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("No JS module " + jsInterface.getName());
        }
        return jsInterface.cast(mDeviceEventEmitter);
    }

    public void registerNativeModules(List<NativeModule> modules) {
        for (NativeModule module : modules) {
            mNativeModules.put(module.getName(), module);
        }
    }

    /**
     * @return the first registered module of that type, or null
     */
    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : mNativeModules.values()) {
            if (moduleClass.isInstance(module)) {
                return moduleClass.cast(module);
            }
        }
        return null;
    }

    /**
     * @return the module JS knows under that name, or null
     */
    public NativeModule getNativeModule(String name) {
        return mNativeModules.get(name);
    }

    public void setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mExceptionHandler = handler;
    }

    /**
     * Hands what a module call threw to the exception handler; without one it is thrown on.
     */
    public void handleException(Exception e) {
        if (mExceptionHandler == null) {
            throw new RuntimeException(e);
        }
        mExceptionHandler.handleException(e);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
    }

    public void onHostDestroy() {
        mCurrentActivity = null;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        for (ActivityEventListener listener : mActivityEventListeners) {
            listener.onNewIntent(intent);
        }
    }
}
