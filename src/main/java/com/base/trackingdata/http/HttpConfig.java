package com.base.trackingdata.http;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that every tracking request derives its own timeouts from.
 */
public class HttpConfig {
    private static final HttpConfig instance = new HttpConfig();
    private final OkHttpClient httpClient = new OkHttpClient();

    public static HttpConfig getInstance() {
        return instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }
}
