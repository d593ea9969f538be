/*
 * React Native calls createNativeModules with the application context when it builds the bridge.
 * Here that list holds one new FilePickerModule, and createViewManagers returns an empty list.
 */
package com.synovo.filepicker.RNNative.RNPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.synovo.filepicker.RNNative.RNProgram.FilePickerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers FilePickerModule with React Native. It has no views.
 */
public class FilePickerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fresh module is built on each call, so each context passed in gets its own instance.
        return Arrays.<NativeModule>asList(new FilePickerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
