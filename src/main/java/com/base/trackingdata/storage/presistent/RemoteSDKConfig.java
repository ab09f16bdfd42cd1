package com.base.trackingdata.storage.presistent;

import android.content.SharedPreferences;

/**
 * One persisted string value (the tracking config as JSON) under its key in SharedPreferences.
 */
public class RemoteSDKConfig {
    private final SharedPreferences preferences;
    private final String key;

    public RemoteSDKConfig(SharedPreferences preferences, String key) {
        this.preferences = preferences;
        this.key = key;
    }

    /**
     * Null when nothing has been saved yet.
     */
    public String get() {
        return preferences.getString(key, null);
    }

    public void put(String value) {
        preferences.edit().putString(key, value).apply();
    }
}
