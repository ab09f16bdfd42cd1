/*
 * Keeps one lazily created shared instance, whose main-thread Handler exists only once init() has
 * run, and makes a fresh Request builder for each URL.
 */
package com.base.trackingdata.http;

import android.os.Handler;
import android.os.Looper;

public class HttpClientUtils {
    private static HttpClientUtils mInstance;
    private Handler mDelivery;

    public static HttpClientUtils getInstance() {
        if (mInstance == null) {
            synchronized (HttpClientUtils.class) {
                if (mInstance == null) {
                    mInstance = new HttpClientUtils();
                }
            }
        }
        return mInstance;
    }

    /**
     * Returns null until init() has been called on this instance.
     */
    public Handler getDelivery() {
        return mDelivery;
    }

    public void init() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    public static Request doRequest(String url) {
        return new Request(url);
    }
}
