/*
 * A small stand-in for React Native's JavaOnlyMap, because React Native (a host whose JS engine
 * can't run here) is not served here. A readable and writable JS object over a Java map; a host
 * builds module arguments with from(Map).
 */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class JavaOnlyMap implements ReadableMap, WritableMap {

    private final Map<String, Object> mBackingMap = new LinkedHashMap<>();

    public JavaOnlyMap() {
    }

    /**
     * Copies the entries; values are kept as given.
     */
    public static JavaOnlyMap from(Map<String, ?> map) {
        JavaOnlyMap result = new JavaOnlyMap();
        result.mBackingMap.putAll(map);
        return result;
    }

    @Override
    public void putString(String key, String value) {
        mBackingMap.put(key, value);
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(mBackingMap);
    }
}
