/*
 * Base activity for a screen drawn by React Native. onCreate registers the activity with AttrGet
 * and ActivityQueueManager, makes the packager settings, and then calls the subclass's init(),
 * which is expected to fill mReactInstanceManager and mReactRootView. After that, resume, pause
 * and destroy, activity results, new intents, back presses and the menu key are forwarded to the
 * manager while it exists. Each of them falls back to the activity's own handling, or to nothing,
 * while the manager is null.
 */
package com.synovo.rncore.helper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;
import com.synovo.framework.base.ActivityQueueManager;
import com.synovo.framework.helper.AttrGet;

import java.util.List;

/**
 * Hosts React Native: init() builds mReactInstanceManager and mReactRootView, and the activity's
 * lifecycle, results, back key and menu key are passed on to the instance manager.
 */
public abstract class ReactBaseActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {

    /**
     * Created from this activity before init() runs, so init() can already read it.
     */
    protected PackagerConnectionSettings mSetting;
    protected ReactRootView mReactRootView;
    protected ReactInstanceManager mReactInstanceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AttrGet.setInit(this);
        ActivityQueueManager.getInstance().pushActivity(this);
        mSetting = new PackagerConnectionSettings(this);
        init();
    }

    /**
     * Called once from onCreate, after mSetting exists; the forwarding below does nothing until
     * this sets mReactInstanceManager.
     */
    protected abstract void init();

    /**
     * @return the app's packages added after MainReactPackage and APPUpdatePackage, or null
     */
    protected abstract List<ReactPackage> getPackages();

    @Override
    public void invokeDefaultOnBackPressed() {
        // React calls this when JavaScript leaves a back press unhandled. super is used because
        // this class's own onBackPressed would hand the press straight back to the manager.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The modules reach the screen through AttrGet, so this activity is current again on return.
        AttrGet.setInit(this);
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostPause(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onHostDestroy(this);
        }
    }

    @Override
    public void onBackPressed() {
        // While a manager exists, the back press goes to it first, and it comes back here through
        // invokeDefaultOnBackPressed.
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (mReactInstanceManager != null) {
            mReactInstanceManager.onNewIntent(intent);
        } else {
            super.onNewIntent(intent);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The menu key opens React's developer options dialog and is consumed; every other key
        // takes the normal path.
        if (keyCode == KeyEvent.KEYCODE_MENU && mReactInstanceManager != null) {
            mReactInstanceManager.showDevOptionsDialog();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
