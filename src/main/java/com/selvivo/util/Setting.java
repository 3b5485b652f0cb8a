package com.selvivo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A key/value store for one group of settings, kept in the SharedPreferences file named after the
 * group. String is the only object type, so get(key, null) and set(key, null) stay unambiguous;
 * set(key, null) removes the key.
 */
public class Setting {

    private final SharedPreferences preferences;

    public Setting(Context context, String groupName) {
        preferences = context.getSharedPreferences(groupName, Context.MODE_PRIVATE);
    }

    public boolean get(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public int get(String key, int def) {
        return preferences.getInt(key, def);
    }

    public String get(String key, String def) {
        return preferences.getString(key, def);
    }

    public void set(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void set(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
