package com.base.trackingdata.storage.presistent.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.base.trackingdata.storage.presistent.RemoteSDKConfig;

/**
 * Hands out persisted values by key, all kept in one SharedPreferences file.
 */
public class PersistentLoader {
    private static final String PREFERENCES_NAME = "com.base.trackingdata.persistent";
    private static SharedPreferences preferences;

    public static void initLoader(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Never null once initLoader has run; the value inside is null until saved.
     */
    public static Object loadPersistent(String key) {
        return new RemoteSDKConfig(preferences, key);
    }
}
