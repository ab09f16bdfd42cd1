/*
 * Adds the headers shared by the SDK's HTTP requests to an Apache HttpClient request.
 */
package com.obratix.android.uo.utils;

import android.text.TextUtils;

import com.base.commonlib.device.TraceId;
import com.obratix.android.uo.BSGameInfo;

import java.util.UUID;

import org.apache.http.client.methods.HttpRequestBase;

public class UONetUtil {
    public static void addCommonHeaders(HttpRequestBase requestBase) {
        requestBase.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");

        // The version header is skipped when the field is empty or holds the literal string
        // "null".
        if (!TextUtils.isEmpty(BSGameInfo.getInstance().oneSdkVersion) && !"null".equals(BSGameInfo.getInstance().oneSdkVersion)) {
            requestBase.addHeader("one-sdk-ver", BSGameInfo.getInstance().oneSdkVersion);
        }
        requestBase.addHeader("X-Game-Trace-Id", TraceId.getInstance().getTraceId());
        // A fresh random UUID is made on each call, so every request gets its own id, while the
        // trace id comes from the shared TraceId instance.
        requestBase.addHeader("X-Game-Request-Id", UUID.randomUUID().toString());
    }
}
