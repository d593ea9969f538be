/*
 * A small stand-in for React Native's LifecycleState, because React Native (a host whose JS engine
 * can't run here) is not served here. Where the host activity is in its life.
 */
package com.facebook.react.common;

public enum LifecycleState {
    BEFORE_CREATE,
    BEFORE_RESUME,
    RESUMED
}
