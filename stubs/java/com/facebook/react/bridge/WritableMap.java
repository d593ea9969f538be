/*
 * A small stand-in for React Native's WritableMap, because React Native (a host whose JS engine
 * can't run here) is not served here. A JS object a module builds for its caller.
 */
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);
}
