/*
 * Thin wrapper over one private SharedPreferences file, which every instance opens by the same
 * name from MPContext.CONTEXT; that context must be set before construction. Each put or remove
 * writes through a single editor made in the constructor and then calls apply. The change is
 * visible to readers at once, while the disk write happens in the background. Getters return the
 * caller's default for missing keys.
 */
package com.base.minilauncher;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class MPSharedPreferences {
    private static final String DEFAULT_SHARED_PREF_NAME = "mp_shared_pref";
    private static final int DEFAULT_SHARED_PREF_MODE = Context.MODE_PRIVATE;
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;

    public MPSharedPreferences() {
        sharedPreferences = MPContext.CONTEXT.
                getSharedPreferences(DEFAULT_SHARED_PREF_NAME, DEFAULT_SHARED_PREF_MODE);
        editor = sharedPreferences.edit();
    }

    /**
     * put and remove function start
     */
    public void putInt(String key, int data) {
        editor.putInt(key, data);
        editor.apply();
    }

    public void putString(String key, String data) {
        editor.putString(key, data);
        editor.apply();
    }

    public void putBoolean(String key, boolean data) {
        editor.putBoolean(key, data);
        editor.apply();
    }

    /**
     * putLong unboxes data, so a null value throws NullPointerException.
     */
    public void putLong(String key, Long data) {
        editor.putLong(key, data);
        editor.apply();
    }

    public void putStringSet(String key, Set<String> data) {
        editor.putStringSet(key, data);
        editor.apply();
    }

    public void putFloat(String key, float data) {
        editor.putFloat(key, data);
        editor.apply();
    }

    public void remove(String key) {
        editor.remove(key);
        editor.apply();
    }

    /**
     * Removes every key in the file, including keys written through other instances.
     */
    public void clear() {
        editor.clear();
        editor.apply();
    }

    /**
     * put and remove function end
     * get function start
     */
    public Integer getInt(String key, int defaultValue) {
        return sharedPreferences.getInt(key, defaultValue);
    }

    public Float getFloat(String key, float defaultValue) {
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return sharedPreferences.getString(key, defaultValue);
    }

    public Long getLong(String key, long defaultValue) {
        return sharedPreferences.getLong(key, defaultValue);
    }

    public Boolean getBoolean(String key, boolean defaultValue) {
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return sharedPreferences.getStringSet(key, defaultValue);
    }
}
