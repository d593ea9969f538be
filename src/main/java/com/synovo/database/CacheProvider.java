package com.synovo.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.synovo.framework.helper.AttrGet;

/**
 * Key/value strings kept on the device in a SharedPreferences file of their own.
 */
public class CacheProvider {

    private static final String NAME = "synovo_cache";

    private static SharedPreferences preferences() {
        return AttrGet.getContext().getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * @return the value, or null when the key is not stored
     */
    public static String getString(String key) {
        return preferences().getString(key, null);
    }

    public static void setString(String key, String value) {
        preferences().edit().putString(key, value).commit();
    }

    public static void delete(String key) {
        preferences().edit().remove(key).commit();
    }

    public static void clearTable() {
        preferences().edit().clear().commit();
    }
}
