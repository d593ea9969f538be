/*
 * A small stand-in for React Native's ReadableMap, because React Native (a host whose JS engine
 * can't run here) is not served here. A JS object handed to a module.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {

    HashMap<String, Object> toHashMap();
}
