/*
 * Declares the reporting calls of the tracking SDK. Most take the same core of isForce, page_name,
 * event_id, model_name, logLevel and an extension map, and differ by event kind and source: click,
 * page view, exposure, system and custom events from native, H5 and Flutter screens. Login and
 * automatic-tracking calls sit alongside them.
 */
package com.base.trackingdata.dispather;

import java.util.Map;

import org.json.JSONObject;

/**
 * The reporting surface of the tracking SDK, implemented by Track.
 */
public interface BaseAPI {
    /**
     * The short form: only an event id and extension map, with no page, model, level or force
     * flag.
     */
    void reportEvent(String event_id, Map<String, String> extendMap);

    /**
     * logLevel takes LogLevel's strings, from "4" (full) to "1" (dispensable).
     */
    void reportClickEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportPageViewEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    /**
     * Exposure calls, here and for H5 and Flutter, add a start and an end long.
     */
    void reportExposureEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension, long start, long end);

    void reportSystemEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportClickH5Event(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    /**
     * H5 page view and exposure calls also take the page title and URL.
     */
    void reportPageViewH5Event(boolean isForce, String page_name, String event_id, String model_name, String logLevel, String title, String url, Map<String, String> extension);

    void reportCustomEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportExposureH5Event(boolean isForce, String page_name, String event_id, String model_name, String logLevel, String title, String url, Map<String, String> extension, long start, long end);

    void reportFlutterClickEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportFlutterPvEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportFlutterExposureEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension, long start, long end);

    void reportFlutterCustomEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    void reportFlutterSystemEvent(boolean isForce, String page_name, String event_id, String model_name, String logLevel, Map<String, String> extension);

    /**
     * Each row takes Track.user_id at the moment TrackActions.acceptInfo builds it, so events
     * queued before a login keep the earlier user id.
     */
    void trackLogin(String userId);

    void trackLogin(String userId, String openId);

    /**
     * properties is an org.json object, unlike the string maps of the report calls.
     */
    void autoTrack(String type, JSONObject properties);

    boolean isAutoTrackEnabled();
}
