/*
 * Registers WXApiModule as the sole native module of this React Native package, with no view
 * managers; building the module also subscribes it to the event bus.
 */
package com.synovo.zsxy.wxapi.RNNative.RNPackage;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.synovo.zsxy.wxapi.RNNative.RNProgram.WXApiModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WXApiPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.<NativeModule>asList( new WXApiModule(reactContext) );//注册一个能力
    }
    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
