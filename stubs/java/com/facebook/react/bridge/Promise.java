/*
 * A small stand-in for React Native's Promise, because React Native (a host whose JS engine can't
 * run here) is not served here. The host that calls a module method passes its own implementation
 * and sees how the call settled.
 */
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(Throwable throwable);
}
