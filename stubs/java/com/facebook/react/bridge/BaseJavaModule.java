/*
 * A small stand-in for React Native's BaseJavaModule, because React Native (a host whose JS engine
 * can't run here) is not served here. Its @ReactMethod methods are what JS would call.
 */
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {

    @Override
    public abstract String getName();
}
