package com.http.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.http.lib.config.HttpConfig;

import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

/**
 * Stand-in for the outside HTTP library's entry point, over okhttp: doGet/doPost give a request
 * builder; setHttpClient replaces the shared client with one that carries the config's
 * interceptors. Results are delivered on the main looper.
 */
public class HttpClientUtils {
    private static HttpClientUtils instance;
    private final Handler delivery = new Handler(Looper.getMainLooper());
    private OkHttpClient client = new OkHttpClient();
    private Context context;

    public static synchronized HttpClientUtils getInstance() {
        if (instance == null) {
            instance = new HttpClientUtils();
        }
        return instance;
    }

    public HttpClientUtils init(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public HttpClientUtils config() {
        return this;
    }

    public HttpClientUtils setHttpClient(HttpConfig config) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : config.getInterceptors()) {
            builder.addInterceptor(interceptor);
        }
        client = builder.build();
        return this;
    }

    public static HttpRequest doGet(String baseUrl) {
        return new HttpRequest("GET", Collections.singletonList(baseUrl));
    }

    public static HttpRequest doPost(String baseUrl) {
        return new HttpRequest("POST", Collections.singletonList(baseUrl));
    }

    /**
     * The hosts are tried in turn until one answers with a 2xx reply.
     */
    public static HttpRequest doPost(List<String> baseUrls) {
        return new HttpRequest("POST", baseUrls);
    }

    OkHttpClient client() {
        return client;
    }

    void deliver(Runnable runnable) {
        delivery.post(runnable);
    }
}
