/*
 * A small stand-in for React Native's WritableArray, because React Native (a host whose JS engine
 * can't run here) is not served here. A JS array a module builds for its caller.
 */
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushString(String value);
}
