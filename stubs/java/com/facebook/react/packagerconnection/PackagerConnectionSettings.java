/*
 * A small stand-in for React Native's PackagerConnectionSettings, because React Native (a host
 * whose JS engine can't run here) is not served here. Keeps the development server's host:port in
 * the default SharedPreferences under "debug_http_host".
 */
package com.facebook.react.packagerconnection;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PackagerConnectionSettings {

    private static final String PREFS_DEBUG_SERVER_HOST_KEY = "debug_http_host";

    private final SharedPreferences mPreferences;

    public PackagerConnectionSettings(Context applicationContext) {
        mPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext);
    }

    /**
     * @return the stored host:port, or null when none was set
     */
    public String getDebugServerHost() {
        return mPreferences.getString(PREFS_DEBUG_SERVER_HOST_KEY, null);
    }

    public void setDebugServerHost(String host) {
        mPreferences.edit().putString(PREFS_DEBUG_SERVER_HOST_KEY, host).apply();
    }
}
