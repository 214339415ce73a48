/*
 * Wraps one private SharedPreferences file in a singleton, made on first use from the application
 * context, so callers need no Context of their own. Reads fall back to fixed defaults (false, 0,
 * null). Writes go through apply, which updates memory at once and saves to disk in the
 * background, so the next read already sees the new value.
 */
package com.iflytek.ggread.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.lab.IflyApplication;

/**
 * The app's own settings. getLong answers -1000 for a key that was never written.
 */
public final class PreferenceUtils {
    private static final String NAME = "com.iflytek.ggread.preferences";
    private static PreferenceUtils instance;

    private final SharedPreferences preferences;

    private PreferenceUtils(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at the same time cannot make two instances.
     * IflyApplication.getApp must return the app by the first call.
     */
    public static synchronized PreferenceUtils getInstance() {
        if (instance == null) {
            instance = new PreferenceUtils(IflyApplication.getApp());
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, -1000);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
