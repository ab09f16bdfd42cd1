/*
 * Holds the SDK's shared string keys, version, user-agent strings and server addresses, plus two
 * mutable host lists built at class load from the address arrays. httpList starts as the two API
 * URLs in array order and deviceUpdateList as the two device hosts, and both come from
 * stringsToArray, which drops null and empty entries. setHttpList lets a comma-separated string
 * move hosts to the front of httpList, changing it only while holding lock. Several fields are
 * public and non-final, so any code can reassign them at run time.
 */
package com.obratix.android.uo;

import android.text.TextUtils;

import java.util.LinkedList;

public class Constants {

    public static final String HAS_AGREE_PROTOCOL = "has_agree_protocol";
    public static final String PROTOCOL_SWITCH_ACCOUNT = "protocol_switch_account";

    /**
     * Not final, so "0" is only the starting value and can be reassigned elsewhere.
     */
    public static String CHANNEL_SDK_TYPE = "0";

    public static final String PRIVACY_VERSION = "privacy_version";
    public static final String IS_NEW_USER = "is_new_user";
    public static final String USER_ACCOUNT_UID = "user_account_uid";

    /**
     * A JSON array literal of three package-name strings, kept as text rather than parsed. It is
     * non-final, so it can be replaced at run time.
     */
    public static String DEFAULT_RELATIVE_APPS = "[\"tv.danmaku.bili\",\"com.bilibili.qing\",\"com.bilibili.comic\"]";

    /**
     * Returns null when the array is null or has zero length. Otherwise it returns a new list of
     * the entries that are neither null nor empty, in their original order. For example, {"a", "",
     * null, "b"} gives [a, b], but {""} gives an empty list rather than null, so callers must
     * check for both.
     */
    public static LinkedList<String> stringsToArray(String[] parameters) {
        if (parameters == null || parameters.length <= 0) {
            return null;
        }

        LinkedList<String> newArray = new LinkedList<String>();

        for (int i = 0; i < parameters.length; i++) {
            String temp = parameters[i];
            if (temp != null && temp.length() > 0) {
                newArray.add(parameters[i]);
            }
        }

        return newArray;
    }

    /**
     * Moves the given hosts to the front of httpList in the order they are written, keeping the
     * remaining hosts behind them. A null url leaves the list untouched.
     */
    public static void setHttpList(String url) {
        if (url == null) {
            return;
        }
        // Parts are not trimmed, so " x" is added with its space. Empty parts, as from "a,,b", are
        // dropped by stringsToArray.
        String[] httpArray = url.split(",");
        LinkedList<String> array = stringsToArray(httpArray);

        if (array == null || array.size() <= 0) {
            return;
        }

        // Walking from the last part to the first and inserting each at index 0 leaves the first
        // part at the head. Example: with httpList [A, B] and url "B,C", C is inserted to give [C,
        // A, B]; then B is removed and reinserted to give [B, C, A].
        for (int i = array.size() - 1; i >= 0; i--) {
            String temp = array.get(i);

            if (!TextUtils.isEmpty(temp)) {
                // contains, remove and add form one step under lock. A host is therefore never
                // listed twice, even with concurrent callers of this method.
                synchronized (lock) {
                    if (httpList.contains(temp)) {
                        httpList.remove(temp);
                    }
                    httpList.add(0, temp);
                }
            }
        }

    }

    public static final String SDK_VER = "3.2.0";

    public static final String META_KEY_ORIENTATION = "BILIGAME_ORIENTATION";
    /**
     * 分游戏的appid，appkey
     */
    public static final String META_KEY_APPID = "BILIGAME_APPID";
    public static final String META_KEY_APPKEY = "BILIGAME_APPKEY";
    public static final String META_KEY_SERVERID = "BILIGAME_SERVERID";
    public static final String META_KEY_CHANNELID = "BILIGAME_CHANNELID";
    public static final String META_KEY_CPID = "BILIGAME_CPID";
    public static final String META_KEY_LICENSE = "BILIGAME_LICENSE";

    /**
     * 分渠道的appid，appkey
     */
    public static final String META_KEY_CHANNEL_APPID = "BILIGAME_CHANNEL_APPID";
    public static final String META_KEY_CHANNEL_APPKEY = "BILIGAME_CHANNEL_APPKEY";
    public static final String META_KEY_CHANNEL_APPSECRET = "BILIGAME_CHANNEL_APPSECRET";
    public static final String META_KEY_CHANNEL_VERSION = "BILIGAME_CHANNEL_SDK_VERSION";
    public static final String META_KEY_CHANNEL_SERVERID = "BILIGAME_CHANNEL_SERVERID";
    public static final String META_KEY_CHANNEL_CPID = "BILIGAME_CHANNEL_CPID";
    public static final String META_KEY_CHANNEL_PAYMENT_RATIO = "BILIGAME_CHANNEL_PAYMENT_RATIO";

    /**
     * sdk版本
     */
    public static final String META_ONE_SDK_VERSION = "ONE_SDK_VERSION";
    /**
     * 腾讯类渠道通用参数
     */
    public static final String TENCENT_CALLBACK_USAGE = "yybSplashCallback";

    public static final String BILI_HTTP_UA_BILIDROID = "Mozilla/5.0 BiliAuth/0.0.1";
    public static final String BILIBILI_HTTP_UA_GAMESDK = "Mozilla/5.0 UO-SDK-Client";

    public static final String BILIBILI_STATIC_GAMESDK_URL = "https://static.sdk-host.example";
    public static final String BILIBILI_UO_GAMESDK_API_URL = "http://10.23.84.53:8080";
    public static final String BILIBILI_UO_GAMESDK_API_URL_1 = "https://api1.sdk-host.example";
    public static final String BILIBILI_UO_GAMESDK_API_URL_2 = "https://api2.sdk-host.example";

    public static final String RESULT_KEY = "result";
    public static final String TRADE_NO = "out_trade_no";
    public static final String BS_TRADE_NO = "bs_out_trade_no";

    /**
     * 腾讯健康系统 before 18
     */
    public static String TENCENT_ANTIADDICT_CONTENT_BEFORE18 = "【健康系统】非常遗憾，由于您的账号实名信息未满18周岁，根据《非匿名指令》分级要求，将无法注册游戏。请参考官方公告信息。";


    public static final String ANITADDICTION_STATUS = "status";

    /**
     * Tags for the four close-account dialogs: record, confirm, waiting and ending.
     */
    public static final String CLOSE_ACCOUNT_RECORD_DIALOG = "CloseAccountRecordDialogFragment";
    public static final String CLOSE_ACCOUNT_CONFIRM_DIALOG = "CloseAccounConfirmDialogFragment";
    public static final String CLOSE_ACCOUNT_WAITING_DIALOG = "CloseAccountWaitingDialogFragment";
    public static final String CLOSE_ACCOUNT_ENDING_DIALOG = "CloseAccountEndingDialogFragment";


    public static final String UO_LIFECYCLE_CALLBACK_ONACTIVITYRESULT = "uoOnActivityResult";
    public static final String UO_LIFECYCLE_CALLBACK_ONCREATE = "uoOnCreate";
    public static final String UO_LIFECYCLE_CALLBACK_ONDESTROY = "uoOnDestroy";
    public static final String UO_LIFECYCLE_CALLBACK_ONCONFIGURATIONCHANGED = "uoOnConfigurationChanged";
    public static final String UO_LIFECYCLE_CALLBACK_ONRESTART = "uoOnRestart";
    public static final String UO_LIFECYCLE_CALLBACK_ONSTART = "uoOnStart";
    public static final String UO_LIFECYCLE_CALLBACK_ONRESUME = "uoOnResume";
    public static final String UO_LIFECYCLE_CALLBACK_ONPAUSE = "uoOnPause";
    public static final String UO_LIFECYCLE_CALLBACK_ONSTOP = "uoOnStop";
    public static final String UO_LIFECYCLE_CALLBACK_ONREQUESTPERMISSIONSRESULT = "uoOnRequestPermissionsResult";
    public static final String UO_LIFECYCLE_CALLBACK_ONSAVEINSTANCESTATE = "uoOnSaveInstanceState";
    public static final String UO_LIFECYCLE_CALLBACK_ONNEWINTENT = "uoOnNewIntent";

    public static String GAME_INFO_URL = "http://info.sdk-host.example";
    /**
     * The order here sets the initial order of httpList, so URL_1 stays at its head until
     * setHttpList reorders it.
     */
    public static final String[] BILIBILI_UO_GAMESDK_API_URLS = {
            BILIBILI_UO_GAMESDK_API_URL_1,
            BILIBILI_UO_GAMESDK_API_URL_2
    };

    /**
     * Built from the array above during class initialization, so it must stay declared after
     * BILIBILI_UO_GAMESDK_API_URLS. It starts non-null with two entries.
     */
    public static LinkedList<String> httpList = stringsToArray(BILIBILI_UO_GAMESDK_API_URLS);

    public static String DEVICE_UPDATE_HOST1 = "http://device1.sdk-host.example";
    private static String DEVICE_UPDATE_HOST2 = "http://device3.sdk-host.example";
    private static String[] DEVICE_UPDATE_URLS = {
            DEVICE_UPDATE_HOST1,
            DEVICE_UPDATE_HOST2
    };

    /**
     * Built the same way from DEVICE_UPDATE_URLS, which must be initialized first.
     * DEVICE_UPDATE_HOST1 is copied into that array at class load, so reassigning it later does
     * not change this list.
     */
    public static LinkedList<String> deviceUpdateList = stringsToArray(DEVICE_UPDATE_URLS);

    /**
     * httpList 修改时使用的锁
     */
    final static Object lock = new Object();
}
