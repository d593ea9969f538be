/*
 * A small stand-in for React Native's ReactInstanceManagerBuilder, because React Native (a host
 * whose JS engine can't run here) is not served here. build() makes one ReactApplicationContext and
 * registers every added package's native modules in it.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> mPackages = new ArrayList<>();
    private Application mApplication;
    private String mJSBundleAssetName;
    private String mJSMainModulePath;
    private String mJSBundleFile;
    private boolean mUseDeveloperSupport;
    private LifecycleState mInitialLifecycleState = LifecycleState.BEFORE_CREATE;
    private NativeModuleCallExceptionHandler mNativeModuleCallExceptionHandler;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        mApplication = application;
        return this;
    }

    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        mJSBundleAssetName = bundleAssetName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        mJSMainModulePath = jsMainModulePath;
        return this;
    }

    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        mJSBundleFile = jsBundleFile;
        return this;
    }

    public ReactInstanceManagerBuilder setNativeModuleCallExceptionHandler(NativeModuleCallExceptionHandler handler) {
        mNativeModuleCallExceptionHandler = handler;
        return this;
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        mPackages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        mPackages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        mUseDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        mInitialLifecycleState = initialLifecycleState;
        return this;
    }

    /**
     * Unlike React Native, which asserts that an application is set, this stub checks nothing, and
     * a null application fails inside ReactApplicationContext.
     */
    public ReactInstanceManager build() {
        ReactApplicationContext reactContext = new ReactApplicationContext(mApplication);
        reactContext.setNativeModuleCallExceptionHandler(mNativeModuleCallExceptionHandler);
        for (ReactPackage reactPackage : mPackages) {
            reactContext.registerNativeModules(reactPackage.createNativeModules(reactContext));
        }
        return new ReactInstanceManager(reactContext, mUseDeveloperSupport, mInitialLifecycleState, jsBundleSource());
    }

    /**
     * Where the JS would be loaded from: the development server's main module with developer
     * support, else the bundle file, else the bundled asset.
     */
    private String jsBundleSource() {
        if (mUseDeveloperSupport && mJSMainModulePath != null) {
            return mJSMainModulePath;
        }
        if (mJSBundleFile != null) {
            return mJSBundleFile;
        }
        return "assets://" + mJSBundleAssetName;
    }
}
