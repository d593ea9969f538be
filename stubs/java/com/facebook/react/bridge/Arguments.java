/*
 * A small stand-in for React Native's Arguments, because React Native (a host whose JS engine
 * can't run here) is not served here. Makes the empty maps and arrays modules fill for JS.
 */
package com.facebook.react.bridge;

public class Arguments {

    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
