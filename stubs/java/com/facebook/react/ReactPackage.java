/*
 * A small stand-in for React Native's ReactPackage, because React Native (a host whose JS engine
 * can't run here) is not served here. A package hands its native modules and view managers to the
 * instance manager.
 */
package com.facebook.react;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.List;

public interface ReactPackage {

    List<NativeModule> createNativeModules(ReactApplicationContext reactContext);

    List<ViewManager> createViewManagers(ReactApplicationContext reactContext);
}
