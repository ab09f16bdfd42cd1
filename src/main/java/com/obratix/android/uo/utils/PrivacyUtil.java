/*
 * URL checks against two fixed lists: a prefix match for the privacy page addresses and an exact
 * match for the bridge-loaded URL.
 */
package com.obratix.android.uo.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

public class PrivacyUtil {

    private static List<String> blockErrorHttpList = Arrays.asList(
            "https://game.vendor.example/uosdk_privacy",
            "http://game.vendor.example/uosdk_privacy",
            "https://game.vendor.example/uosdk_privacy_custom",
            "http://game.vendor.example/uosdk_privacy_custom");

    private static List<String> ignoreBadRequestList = Arrays.asList(
            "https://__bridge_loaded__/",
            "https://__bridge_loaded__");


    public static boolean isInBlackList(String url) {
        if (!TextUtils.isEmpty(url)) {
            for (String blackHost : blockErrorHttpList) {
                // Prefix match, so a listed URL followed by a query string or a longer path also
                // returns true; a null or empty url returns false.
                if (url.startsWith(blackHost)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean ignoreBadRequest(Uri uri) {
        if (uri != null) {
            String url = uri.toString();
            if (!TextUtils.isEmpty(url)) {
                for (String ignore : ignoreBadRequestList) {
                    // Exact equality, so the forms with and without the trailing slash each need
                    // their own entry; a null uri or an empty string returns false.
                    if (ignore.equals(url)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
