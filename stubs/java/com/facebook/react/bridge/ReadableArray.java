/*
 * A small stand-in for React Native's ReadableArray, because React Native (a host whose JS engine
 * can't run here) is not served here. A JS array handed to a module.
 */
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    String getString(int index);
}
