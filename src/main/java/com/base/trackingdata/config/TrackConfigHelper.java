package com.base.trackingdata.config;

import android.text.TextUtils;

import com.base.trackingdata.storage.presistent.RemoteSDKConfig;
import com.google.gson.Gson;

/**
 * Turns the persisted JSON into a TrackConfig and back, filling every missing or empty value with
 * its default.
 */
public class TrackConfigHelper {
    private static final Gson GSON = new Gson();

    /**
     * Null, empty or unreadable JSON gives the defaults.
     */
    public static TrackConfig toJsonConfig(String json) {
        TrackConfig config = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                config = GSON.fromJson(json, TrackConfig.class);
            } catch (Exception e) {
            }
        }
        return getRemoteTrackConfig(config == null ? new TrackConfig() : config);
    }

    /**
     * Replaces null or "" fields (optString gives "" for a missing key) with the defaults.
     */
    public static TrackConfig getRemoteTrackConfig(TrackConfig config) {
        config.setBatch_count(orDefault(config.getBatch_count(), "10"));
        config.setCache_threshold(orDefault(config.getCache_threshold(), "20"));
        config.setInterval(orDefault(config.getInterval(), "15"));
        config.setLocal_factor(orDefault(config.getLocal_factor(), "2"));
        config.setLog_enable(orDefault(config.getLog_enable(), "true"));
        config.setLog_stale(orDefault(config.getLog_stale(), "7"));
        config.setLocal_max_count(orDefault(config.getLocal_max_count(), "1000"));
        config.setWifi_only(orDefault(config.getWifi_only(), "false"));
        config.setLog_level(orDefault(config.getLog_level(), "4"));
        config.setMaxinterval(orDefault(config.getMaxinterval(), "300"));
        return config;
    }

    public static void updateLocalConfig(TrackConfig config, RemoteSDKConfig remoteSDKConfig) {
        remoteSDKConfig.put(GSON.toJson(config));
    }

    private static String orDefault(String value, String defaultValue) {
        return TextUtils.isEmpty(value) ? defaultValue : value;
    }
}
