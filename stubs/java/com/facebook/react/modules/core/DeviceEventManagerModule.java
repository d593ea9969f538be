/*
 * A small stand-in for React Native's DeviceEventManagerModule, because React Native (a host whose
 * JS engine can't run here) is not served here. Only its emitter interface is used; the context
 * forwards each emitted event to its device event listeners.
 */
package com.facebook.react.modules.core;

public final class DeviceEventManagerModule {

    private DeviceEventManagerModule() {
    }

    public interface RCTDeviceEventEmitter {

        void emit(String eventName, Object data);
    }
}
