/*
 * Registers Baidu map support with React Native: building the package initializes the map SDK with
 * the given context and selects BD09LL coordinates, and it then supplies one native module to the
 * bridge and no custom views.
 */
package com.synovo.zsxy.baidu.RNNative.RNPackage;

import android.content.Context;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.synovo.zsxy.baidu.RNNative.RNProgram.BaiDuGuideModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BaiDuMapPackage implements ReactPackage {

    public BaiDuMapPackage(Context context) {
        SDKInitializer.initialize(context);
        // BD09LL matches the bd09ll type the location client requests, so located points and map
        // points use one coordinate system.
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactApplicationContext) {

        return Arrays.asList(
                new BaiDuGuideModule(reactApplicationContext)

        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactApplicationContext) {
        return Collections.emptyList();
    }
}
