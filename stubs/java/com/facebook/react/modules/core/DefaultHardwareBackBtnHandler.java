/*
 * A small stand-in for React Native's DefaultHardwareBackBtnHandler, because React Native (a host
 * whose JS engine can't run here) is not served here. The host activity's own back handling, which
 * the instance manager falls back to.
 */
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {

    void invokeDefaultOnBackPressed();
}
