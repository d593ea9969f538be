/*
 * Registers three native modules with React Native, for app install and update, HTTP requests and
 * key-value persistence, and contributes no view managers.
 */
package com.synovo.rncore.RNNative.RNPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.synovo.rncore.RNNative.RNProgram.Ajax;
import com.synovo.rncore.RNNative.RNProgram.AppInstall;
import com.synovo.rncore.RNNative.RNProgram.LocalPersistence;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class APPUpdatePackage implements ReactPackage {
    @Override
    public
    List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Each call builds new module instances bound to the given context; Arrays.asList returns
        // a fixed-size list backed by the array.
        return Arrays.asList(
                new AppInstall(reactContext),
                new Ajax(reactContext),
                new LocalPersistence(reactContext)
        );
    }

    @Override
    public
    List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
