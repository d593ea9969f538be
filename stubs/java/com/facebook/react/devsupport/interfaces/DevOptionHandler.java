/*
 * A small stand-in for React Native's DevOptionHandler, because React Native (a host whose JS
 * engine can't run here) is not served here. Runs when its entry in the developer menu is chosen.
 */
package com.facebook.react.devsupport.interfaces;

public interface DevOptionHandler {

    void onOptionSelected();
}
