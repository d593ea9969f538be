/*
 * A small stand-in for React Native's NativeModule, because React Native (a host whose JS engine
 * can't run here) is not served here. A module is found by the name JS knows it under.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    String getName();
}
