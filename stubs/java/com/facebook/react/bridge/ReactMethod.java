/*
 * A small stand-in for React Native's ReactMethod, because React Native (a host whose JS engine
 * can't run here) is not served here. Marks the module methods JS may call; kept at run time so a
 * host can find them.
 */
package com.facebook.react.bridge;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ReactMethod {
}
