/*
 * Builds and starts a React Native host for development. The launching intent supplies the
 * component name, the debug server host and port, and the JS main module path. init first points
 * the dev server setting at host:port, then builds a ReactInstanceManager, and finally starts the
 * named component in a root view that becomes the content view.
 */
package com.synovo.rncore;

import android.os.Bundle;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactInstanceManagerBuilder;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.shell.MainReactPackage;
import com.synovo.framework.helper.AttrGet;
import com.synovo.framework.helper.SuperLog;
import com.synovo.rncore.RNNative.RNPackage.APPUpdatePackage;
import com.synovo.rncore.helper.MNativeModuleCallExceptionHandler;
import com.synovo.rncore.helper.ReactBaseActivity;

public abstract class RNDebugActivity extends ReactBaseActivity {
    @Override
    protected void init() {
        // Requires the launching intent to carry extras with the keys name, host, port and file;
        // getExtras returns null when there are none.
        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("name");
        String host = bundle.getString("host");
        String port = bundle.getString("port");
        String jsFile = bundle.getString("file");

        SuperLog.e("name:" + name + "——————host:" + host);
        SuperLog.e("port:" + port + "——————file:" + jsFile);

        mSetting.setDebugServerHost(host + ":" + port);

        mReactRootView = new ReactRootView(this);

        ReactInstanceManagerBuilder builder = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .setBundleAssetName("index.android.bundle")//这只一个js打包之后的文件名
                .setJSMainModulePath(jsFile)//这只主目录
                .setNativeModuleCallExceptionHandler(new MNativeModuleCallExceptionHandler())
                .addPackage(new MainReactPackage())
                .addPackage(new APPUpdatePackage());
        // Extra packages are added only when getPackages returns non-null.
        if (getPackages() != null) {
            builder.addPackages(getPackages());
        }
        builder.setUseDeveloperSupport(AttrGet.isDebug())
                .setInitialLifecycleState(LifecycleState.RESUMED);

        mReactInstanceManager = builder.build();


        // Adds an Exit entry to the developer menu that finishes this activity.
        mReactInstanceManager.getDevSupportManager().addCustomDevOption("Exit", () -> {
            finish();
        });

        // name must match the component registered on the JS side; null passes no launch options.
        mReactRootView.startReactApplication(mReactInstanceManager, name, null);// 加载入口
        setContentView(mReactRootView);

    }



}
