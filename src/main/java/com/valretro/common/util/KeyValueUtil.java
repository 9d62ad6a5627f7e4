package com.valretro.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import app.listener.BaseApplication;

/**
 * Small app-wide values kept across restarts (SharedPreferences "key_value" of the application).
 */
public final class KeyValueUtil {

    private KeyValueUtil() {
    }

    private static SharedPreferences prefs() {
        // null: the application instance itself
        return BaseApplication.getInstance(null).getSharedPreferences("key_value", Context.MODE_PRIVATE);
    }

    public static void put(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void put(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /** null removes the key, so getString gives its default again. */
    public static void put(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }
}
