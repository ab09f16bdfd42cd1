package com.obratix.android.uo.utils;

import com.base.trackingdata.Track;

import java.util.Map;

/**
 * UO上报埋点配置
 */
public class UOTrackUtil {

    /**
     * 初始化上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackInitEvent(String eventId) {
        trackInitEvent(eventId, null);
    }

    /**
     * 初始化上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackInitEvent(String eventId, Map<String, String> params) {
        uploadEvent("init", eventId, params);
    }

    /**
     * 登录上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackLoginEvent(String eventId) {
        trackLoginEvent(eventId, null);
    }

    /**
     * 登录上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackLoginEvent(String eventId, Map<String, String> params) {
        uploadEvent("login", eventId, params);
    }

    /**
     * 支付上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackPayEvent(String eventId) {
        trackPayEvent(eventId, null);
    }

    /**
     * 支付上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackPayEvent(String eventId, Map<String, String> params) {
        uploadEvent("pay", eventId, params);
    }

    /**
     * 更新上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackUpdateEvent(String eventId) {
        trackUpdateEvent(eventId, null);
    }

    /**
     * 更新上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackUpdateEvent(String eventId, Map<String, String> params) {
        uploadEvent("update", eventId, params);
    }

    /**
     * UO 系统中协议弹窗界面上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackProtocolEvent(String eventId) {
        uploadEvent("protocol", eventId, null);
    }

    /**
     * UO 系统中协议弹窗界面上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackProtocolEvent(String eventId, Map<String, String> params) {
        uploadEvent("protocol", eventId, params);
    }

    /**
     * 推送上报配置
     *
     * @param eventId 对应埋点中的eventId
     */
    public static void trackPushEvent(String eventId) {
        trackPushEvent(eventId, null);
    }

    /**
     * 推送上报配置
     *
     * @param eventId 对应埋点中的eventId
     * @param params  自定义事件上报统计字段，可不传；
     */
    public static void trackPushEvent(String eventId, Map<String, String> params) {
        uploadEvent("push", eventId, params);
    }

    /**
     * 上报方法
     *
     * @param pageName 页面名称
     * @param eventId  对应埋点中的eventId
     * @param params   自定义事件上报统计字段，可不传；
     */
    public static void uploadEvent(String pageName, String eventId,
                                   Map<String, String> params) {
        try {
            Track.getInstance().reportCustomEvent(true, pageName, eventId, "UO", "2", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
