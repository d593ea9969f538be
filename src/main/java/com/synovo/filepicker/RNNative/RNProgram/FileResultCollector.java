/*
 * Wraps one React Native promise and settles it with either a JavaScript array of path strings or
 * a rejection. The rejection code is RNRejectType.ErrorDo as a string, and its message is the
 * caller's text.
 */
package com.synovo.filepicker.RNNative.RNProgram;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableArray;
import com.synovo.framework.helper.RNRejectType;

import java.io.IOException;
import java.util.List;

public class FileResultCollector {

    private Promise promise;

    public FileResultCollector(Promise promise) {
        this.promise = promise;
    }

    public void setResult(List<String> resultStrings) {
        try {
            WritableArray resultArrays= getFilePath(resultStrings);
            promise.resolve(resultArrays);
        } catch (IOException e) {
            promise.reject(e);
            e.printStackTrace();
        }

    }
    /**
     * Copies the paths into a WritableArray in list order; an empty list gives an empty array. The
     * declared IOException is what setResult catches to reject the promise instead of resolving
     * it.
     */
    private static WritableArray getFilePath(List<String> filePathList) throws IOException{
        WritableArray resultArrays= Arguments.createArray();
        for (int i=0;i<filePathList.size();i++){
            resultArrays.pushString(filePathList.get(i));
        }
        return resultArrays;
    }

    public void setErrorResult(String errorInfo) {
        promise.reject(String.valueOf(RNRejectType.ErrorDo), errorInfo);
    }

}
