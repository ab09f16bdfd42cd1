/*
 * Supplies a trace id from a lazily created shared instance: a local id is built at construction,
 * and when read it is replaced by any non-empty id the server reports through
 * updateServiceTraceId. The local id joins random and time hex digits, and falls back to a
 * dashless UUID if building them throws.
 */
package com.base.commonlib.device;

import android.text.TextUtils;

import java.util.UUID;

public class TraceId {
    public static final String KEY_TRACE_ID_DEFAULT = "X-Game-Trace-Id";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object.
     */
    private static volatile TraceId INSTANCE;
    private String localTraceId;
    private String serviceTraceId;

    public static TraceId getInstance() {
        if (INSTANCE == null) {
            synchronized (TraceId.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TraceId();
                }
            }
        }
        return INSTANCE;
    }

    public TraceId() {
        localTraceId = generateLocalTraceId();
        serviceTraceId = "";
    }

    /**
     * to store server-side return generate trace-id.
     *
     * @param serviceTraceId server-side return generate trace-id
     */
    public void updateServiceTraceId(String serviceTraceId) {
        this.serviceTraceId = serviceTraceId;
    }

    public String getTraceId() {
        if(TextUtils.isEmpty(serviceTraceId)) {
            return localTraceId;
        }
        return serviceTraceId;
    }

    /**
     * Normally 26 random digits plus 6 time digits give 32 characters; substring(16) keeps the
     * last 16, so the id reads first:last16:0:0.
     */
    private String generateLocalTraceId() {
        String firstPart = generateFirstPart();
        String secondPart = firstPart.substring(Long.SIZE / 4);
        return firstPart + ":" + secondPart + ":0:0";
    }

    private String generateFirstPart() {
        try {
            return getHexRandomString() + getHexUnixTime();
        } catch (Throwable e) {
            return UUID.randomUUID().toString().replaceAll("-", "");
        }
    }

    private long getUnixTime() {
        return System.currentTimeMillis() / 1000L;
    }

    private String getHexUnixTime() {
        long time = getUnixTime();
        String hexTime = Long.toHexString(time).toLowerCase();
        // Cuts a hex time of 7 or more digits to its leading 6; shorter values pass through whole.
        if (!TextUtils.isEmpty(hexTime) && hexTime.length() >= 7) {
            return hexTime.substring(0, 6);
        }
        return hexTime;
    }

    private String getHexRandomString() {
        try {
            return UUID.randomUUID().toString().toLowerCase().
                    replaceAll("-", "")
                    .substring(0, 26);
        } catch (Exception e) {
        }
        return "00000000000000000000000000";
    }
}
