/*
 * A small stand-in for React Native's JavaOnlyArray, because React Native (a host whose JS engine
 * can't run here) is not served here. A readable and writable JS array over a Java list; a host
 * builds module arguments with from(List).
 */
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements ReadableArray, WritableArray {

    private final List<Object> mBackingList = new ArrayList<>();

    public JavaOnlyArray() {
    }

    /**
     * Copies the elements; values are kept as given.
     */
    public static JavaOnlyArray from(List<?> list) {
        JavaOnlyArray result = new JavaOnlyArray();
        result.mBackingList.addAll(list);
        return result;
    }

    @Override
    public int size() {
        return mBackingList.size();
    }

    @Override
    public String getString(int index) {
        return (String) mBackingList.get(index);
    }

    @Override
    public void pushString(String value) {
        mBackingList.add(value);
    }
}
