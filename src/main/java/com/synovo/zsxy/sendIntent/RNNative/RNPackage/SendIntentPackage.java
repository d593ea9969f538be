/*
 * Registers SendIntentModule as the only native module of this React Native package and adds no
 * view managers, so JS reaches it under the module's name.
 */
package com.synovo.zsxy.sendIntent.RNNative.RNPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.synovo.zsxy.sendIntent.RNNative.RNProgram.SendIntentModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SendIntentPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList( new SendIntentModule(reactContext) );//注册一个能力
    }
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
