/*
 * Starts a React Native host for release builds. Subclasses name the JS bundle file and the
 * registered component. init builds a ReactInstanceManager with the same exception handler and
 * packages as the debug host, then starts the component in a root view set as the content view.
 */
package com.synovo.rncore;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.synovo.framework.helper.AttrGet;
import com.synovo.rncore.RNNative.RNPackage.APPUpdatePackage;
import com.synovo.rncore.helper.MNativeModuleCallExceptionHandler;
import com.synovo.rncore.helper.ReactBaseActivity;

public abstract class RNReleaseActivity extends ReactBaseActivity {

    /**
     * Path of the bundle loaded through setJSBundleFile, used instead of the asset name and dev
     * server of the debug host.
     */
    protected abstract String getJSBundleFile();

    protected abstract String moduleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void init() {
        mReactRootView = new ReactRootView(this);
        String moduleName = moduleName();


        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setNativeModuleCallExceptionHandler(new MNativeModuleCallExceptionHandler())
                .addPackage(new MainReactPackage())
                .addPackage(new APPUpdatePackage());
        // Extra packages are appended only when getPackages returns non-null.
        if (getPackages() != null) {
            builder.addPackages(getPackages());
        }
        builder.setJSBundleFile(getJSBundleFile());
        builder.setUseDeveloperSupport(AttrGet.isDebug())
                .setInitialLifecycleState(LifecycleState.RESUMED);


        mReactInstanceManager = builder.build();

        // The module name must match the component name registered in the JS bundle.
        mReactRootView.startReactApplication(mReactInstanceManager, moduleName, null);// 加载入口
        setContentView(mReactRootView);
    }

}
