/*
 * Exposes one bridge method to JavaScript, under the module name BaiDuGuide, that opens the marker
 * map screen with a caller-supplied locations string and settles the promise with success or with
 * a typed rejection code.
 */
package com.synovo.zsxy.baidu.RNNative.RNProgram;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.synovo.framework.helper.RNRejectType;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.zsxy.baidu.MapMarkerActivity;

public class BaiDuGuideModule extends ReactContextBaseJavaModule {

    public BaiDuGuideModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void gotoBaiduGuide(String locations, Promise promise) {
        SuperLog.e("locations" + locations);
        try {

            // TextUtils.isEmpty is true for both null and an empty string, so either one is
            // rejected with the ErrorRequest code and no screen is opened.
            if (!TextUtils.isEmpty(locations)) {
                Intent intent = new Intent(getCurrentActivity(), MapMarkerActivity.class);
                Bundle bundle = new Bundle();
                // The string is passed on unparsed under the key locations.
                bundle.putString("locations", locations);
                intent.putExtras(bundle);
                getCurrentActivity().startActivity(intent);
                promise.resolve("打开地图成功");
            } else {
                promise.reject(String.valueOf(RNRejectType.ErrorRequest), "locations传入参数有问题");
            }


        } catch (Exception e) {
            // Any exception thrown while building or starting the intent rejects with ErrorDo and
            // passes the exception itself to the JavaScript side.
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by this name, so renaming it breaks existing callers.
        return "BaiDuGuide";
    }
}
