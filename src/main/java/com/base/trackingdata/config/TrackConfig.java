/*
 * Plain data holder for the tracking upload settings, filled by Gson from the persisted JSON and
 * given defaults by TrackConfigHelper. Gson matches JSON keys to these field names, so renaming a
 * field stops config already stored from being read into it.
 */
package com.base.trackingdata.config;

/**
 * Upload settings, all kept as strings as the config server sends them. interval and maxinterval
 * are seconds; log_stale is days.
 */
public class TrackConfig {
    private String batch_count;
    private String cache_threshold;
    /**
     * TrackActions.resetReportState parses it with Long.parseLong and multiplies by 1000, so it
     * must be a whole number of seconds or that call throws.
     */
    private String interval;
    private String local_factor;
    private String log_enable;
    private String log_stale;
    private String local_max_count;
    private String wifi_only;
    /**
     * Same scale as LogLevel's strings; the default "4" is LogLevel.full.
     */
    private String log_level;
    /**
     * Caps the failure backoff: with interval 15, three failures in a row give 15000 << 3 = 120000
     * ms, while five would give 480000 and are cut to 300000 by the default.
     */
    private String maxinterval;

    public String getBatch_count() {
        return batch_count;
    }

    public void setBatch_count(String batch_count) {
        this.batch_count = batch_count;
    }

    public String getCache_threshold() {
        return cache_threshold;
    }

    public void setCache_threshold(String cache_threshold) {
        this.cache_threshold = cache_threshold;
    }

    public String getInterval() {
        return interval;
    }

    public void setInterval(String interval) {
        this.interval = interval;
    }

    public String getLocal_factor() {
        return local_factor;
    }

    public void setLocal_factor(String local_factor) {
        this.local_factor = local_factor;
    }

    public String getLog_enable() {
        return log_enable;
    }

    public void setLog_enable(String log_enable) {
        this.log_enable = log_enable;
    }

    public String getLog_stale() {
        return log_stale;
    }

    public void setLog_stale(String log_stale) {
        this.log_stale = log_stale;
    }

    public String getLocal_max_count() {
        return local_max_count;
    }

    public void setLocal_max_count(String local_max_count) {
        this.local_max_count = local_max_count;
    }

    public String getWifi_only() {
        return wifi_only;
    }

    public void setWifi_only(String wifi_only) {
        this.wifi_only = wifi_only;
    }

    public String getLog_level() {
        return log_level;
    }

    public void setLog_level(String log_level) {
        this.log_level = log_level;
    }

    public String getMaxinterval() {
        return maxinterval;
    }

    public void setMaxinterval(String maxinterval) {
        this.maxinterval = maxinterval;
    }
}
