/*
 * Wraps a React Native promise so a later asynchronous result can settle it, either resolving with
 * a string or rejecting with the ErrorDo code and a message.
 */
package com.synovo.zsxy.wxapi.RNNative.RNProgram;

import com.facebook.react.bridge.Promise;
import com.synovo.framework.helper.RNRejectType;

public class ResultCollector {
    private Promise promise;

    public ResultCollector(Promise promise) {
        this.promise = promise;
    }

    public void setResult(String result) {
        promise.resolve(result);
    }

    public void setErrorResult(String errorInfo) {
        promise.reject(String.valueOf(RNRejectType.ErrorDo), errorInfo);
    }

}
