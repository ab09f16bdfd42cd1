package com.base.trackingdata.http;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class HttpUtils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Null for an http or https URL, else the reason it can't be used.
     */
    public static Exception checkUrl(String url) {
        if (url == null || HttpUrl.parse(url) == null) {
            return new IllegalArgumentException("invalid url: " + url);
        }
        return null;
    }

    /**
     * The parameters as one JSON object, or as a form when isJson is false.
     */
    public static RequestBody generateRequestBody(Map<String, Object> params, boolean isJson) {
        if (isJson) {
            return RequestBody.create(new JSONObject(params).toString(), JSON);
        }
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            builder.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return builder.build();
    }

    /**
     * Headers with a null value are left out.
     */
    public static okhttp3.Request.Builder appendHeaders(okhttp3.Request.Builder builder, Map<String, String> headers) {
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * Posts to the delivery Handler, or to a main-thread one before HttpClientUtils.init.
     */
    public static void runOnUiThread(Runnable runnable) {
        Handler delivery = HttpClientUtils.getInstance().getDelivery();
        (delivery != null ? delivery : new Handler(Looper.getMainLooper())).post(runnable);
    }

    public static boolean httpOk(int code) {
        return code >= 200 && code < 300;
    }
}
