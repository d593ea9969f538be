/*
 * A small stand-in for React Native's ViewManager, because React Native (a host whose JS engine
 * can't run here) is not served here. No JS lays out views here, so a view manager offers nothing.
 */
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
