package com.brasavel.capsule.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences. Values are stored as given; the encode and decode flags are
 * accepted for the callers' sake.
 */
public class PrefsWrapper {

    private static final String PREFS_NAME = "capsule_prefs";

    private final SharedPreferences prefs;

    public PrefsWrapper(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null when the key is absent.
     */
    public String getString(String key, boolean decode) {
        return prefs.getString(key, null);
    }

    public boolean setValue(String key, String value, boolean encode) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean setValue(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    /**
     * False when the key is absent.
     */
    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void delete(String key) {
        prefs.edit().remove(key).commit();
    }

    /**
     * Removes every value stored here.
     */
    public void resetAllDefaultValues() {
        prefs.edit().clear().commit();
    }

    /**
     * Every change is already committed, so there is nothing to release.
     */
    public void close() {
    }
}
