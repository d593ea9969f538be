/*
 * Lets JavaScript read, write, delete and wipe string entries in CacheProvider, with one promise
 * per call. The three key-based methods reject with ErrorRequest when the key is null or empty.
 * Every method rejects with ErrorDo if CacheProvider throws.
 */
package com.synovo.rncore.RNNative.RNProgram;

import android.text.TextUtils;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.synovo.database.CacheProvider;
import com.synovo.framework.helper.RNRejectType;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;

public class LocalPersistence extends ReactContextBaseJavaModule {
    public LocalPersistence(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "LocalPersistence";
    }

    @ReactMethod
    public void getData(String key, Promise promise) {
        try {
            // TextUtils.isEmpty treats both null and the empty string as empty, so either is
            // rejected before the cache is touched.
            if (!TextUtils.isEmpty(key)) {
                // Resolves with whatever CacheProvider returns for the key; the log line below
                // reads the cache a second time.
                promise.resolve(CacheProvider.getString(key));
                SuperLog.e("获取数据：" + key + "结果：" + CacheProvider.getString(key));
            } else {
                promise.reject(String.valueOf(RNRejectType.ErrorRequest), "key传入参数有问题");
            }
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    @ReactMethod
    public void pushData(String key, String value, Promise promise) {
        try {
            if (!TextUtils.isEmpty(key)) {
                // value is stored as given, with no emptiness check, unlike key.
                CacheProvider.setString(key, value);
                SuperLog.e("存储数据成功");
                promise.resolve("存储数据成功");
            } else {
                promise.reject(String.valueOf(RNRejectType.ErrorRequest), "key传入参数有问题");
            }
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    @ReactMethod
    public void remove(String key, Promise promise) {

        try {
            if (!TextUtils.isEmpty(key)) {
                // Resolves with the success message once delete returns.
                CacheProvider.delete(key);
                SuperLog.e("删除数据成功");
                promise.resolve("删除数据成功");
            } else {
                promise.reject(String.valueOf(RNRejectType.ErrorRequest), "key传入参数有问题");
            }
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }

    @ReactMethod
    public void clear(Promise promise) {

        try {
            // Takes no key, so it never rejects with ErrorRequest; only a thrown exception makes
            // it reject.
            CacheProvider.clearTable();
            SuperLog.e("删除所有数据成功");
            promise.resolve("删除所有数据成功");
        } catch (Exception e) {
            promise.reject(String.valueOf(RNRejectType.ErrorDo), e);
            StackHelper.printStack(e);
        }
    }


}
