/*
 * A small stand-in for React Native's DevSupportManager, because React Native (a host whose JS
 * engine can't run here) is not served here. The developer menu: the app's own entries, shown as a
 * list dialog.
 */
package com.facebook.react.devsupport.interfaces;

public interface DevSupportManager {

    void addCustomDevOption(String optionName, DevOptionHandler optionHandler);

    void showDevOptionsDialog();
}
