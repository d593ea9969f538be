package com.synovo.rncore.helper;

import com.facebook.react.bridge.NativeModuleCallExceptionHandler;
import com.synovo.framework.helper.StackHelper;

/**
 * Logs exceptions thrown by native module calls instead of crashing.
 */
public class MNativeModuleCallExceptionHandler implements NativeModuleCallExceptionHandler {
    @Override
    public void handleException(Exception e) {
        StackHelper.printStack(e);
    }
}
