/*
 * A small stand-in for React Native's NativeModuleCallExceptionHandler, because React Native (a
 * host whose JS engine can't run here) is not served here. Receives what a native module call threw.
 */
package com.facebook.react.bridge;

public interface NativeModuleCallExceptionHandler {

    void handleException(Exception e);
}
