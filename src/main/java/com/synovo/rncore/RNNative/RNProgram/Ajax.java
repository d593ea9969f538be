/*
 * Exposes GET and POST to JavaScript. Both forward to request, which copies the JS header and
 * parameter maps into a PostParam and runs the request through TRequestPromise. It then settles
 * the JS promise with the response string or rejects it with the ErrorDo code.
 */
package com.synovo.rncore.RNNative.RNProgram;

import com.alibaba.fastjson.JSON;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.synovo.framework.base.TPromise;
import com.synovo.framework.helper.RNRejectType;
import com.synovo.framework.helper.StackHelper;
import com.synovo.framework.helper.SuperLog;
import com.synovo.httpclient.TRequestPromise;
import com.synovo.httpclient.bean.PostParam;
import com.synovo.httpclient.requestenum.RequestType;

public class Ajax extends ReactContextBaseJavaModule {

    public Ajax(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void Get(String url, ReadableMap headers, ReadableMap params, Promise promise) {
        request(RequestType.Get, url, headers, params, promise);
    }

    @ReactMethod
    public void Post(String url, ReadableMap headers, ReadableMap params, Promise promise) {
        request(RequestType.Post, url, headers, params, promise);
    }

    public void request(RequestType type, String url, ReadableMap headers, ReadableMap params, Promise promise) {
        PostParam postParam = new PostParam();
        // headers and params must be non-null maps, because toHashMap is called on each before any
        // request starts.
        postParam.addHeader(headers.toHashMap())
                .addParam(params.toHashMap());
        SuperLog.e("请求参数结果PostParam:" + JSON.toJSONString(postParam));
        TRequestPromise.get(url, type)
                .setPostParam(postParam)
                .then(new TPromise.OnResolve<String>() {
                    @Override
                    public Object onResolve(String response) {
                        // The raw response body string is handed back unparsed.
                        promise.resolve(response);
                        return null;
                    }
                })
                .error(throwable -> {
                    // The rejection code is the string form of RNRejectType.ErrorDo, and the
                    // throwable is passed along as the error.
                    promise.reject(String.valueOf(RNRejectType.ErrorDo), throwable);
                    StackHelper.printStack(throwable);
                })
                .start();
    }

    @Override
    public String getName() {
        // Module name under which JavaScript reaches these methods through NativeModules.
        return "Ajax";
    }
}
