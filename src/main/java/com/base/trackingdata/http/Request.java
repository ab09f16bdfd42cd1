/*
 * Builds one POST call from a URL, headers, a body or form-style parameters, and a per-request
 * timeout, then runs it asynchronously with OkHttp. The setters change this object and return it,
 * so calls can be chained before execute(). execute() derives a client from the shared HttpConfig
 * client with this request's timeout. Each OkHttp outcome reaches the Callback on the UI thread
 * through HttpUtils.runOnUiThread: onSuccess with the converted body string, or onError.
 */
package com.base.trackingdata.http;

import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.RequestBody;
import okhttp3.Response;

public class Request {
    /**
     * Holds boxed String, Integer, Double, Float, Long or Boolean values from the setParams
     * overloads, or any object from the map overload; HttpUtils turns them into a body only when
     * no explicit body is set.
     */
    private Map<String, Object> mParams;
    private Map<String, String> mHeaders;
    private transient long customTimeout;
    private String url;
    private transient RequestBody requestBody;

    public Request(String url) {
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();
        // The default is 5 seconds, used for the connect, read and write timeouts in execute().
        customTimeout = 5L;
        this.url = url;
    }

    /**
     * The value is in seconds and replaces all three timeouts, for this request only.
     */
    public Request setTimeout(long time) {
        customTimeout = time;
        return this;
    }

    public Request setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public Request setHeaders(String key, String value) {
        mHeaders.put(key, value);
        return this;
    }

    /**
     * Keys already present take the map's values; entries under other keys stay.
     */
    public Request setHeaders(Map<String, String> params) {
        mHeaders.putAll(params);
        return this;
    }

    public Request removeHeader(String key) {
        mHeaders.remove(key);
        return this;
    }

    public Request removeAllHeaders() {
        mHeaders.clear();
        return this;
    }

    /**
     * A repeated key replaces its earlier value, whatever type that value had.
     */
    public Request setParams(String key, String value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Integer value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Double value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Float value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Long value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(String key, Boolean value) {
        mParams.put(key, value);
        return this;
    }

    public Request setParams(Map<String, Object> params) {
        mParams.putAll(params);
        return this;
    }

    public Request removeParams(String key) {
        mParams.remove(key);
        return this;
    }

    public Request removeAllParams() {
        mParams.clear();
        return this;
    }


    public void execute(final Callback callback) {

        // A non-null exception means the URL was rejected, and the method then returns without
        // sending anything or calling the callback.
        Exception exception = HttpUtils.checkUrl(url);
        if (exception != null) {
            return;
        }
        RequestBody requestBody = generateRequestBody();
        okhttp3.Request request = generateRequest(requestBody);
        // newBuilder() gives a client with the shared client's setup but this request's timeouts,
        // so the shared client's own timeouts stay as they are.
        HttpConfig.getInstance().getHttpClient().newBuilder().connectTimeout(customTimeout, TimeUnit.SECONDS)
                .readTimeout(customTimeout, TimeUnit.SECONDS)
                .writeTimeout(customTimeout, TimeUnit.SECONDS)
                .build()
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // Only a failure whose message contains "canceled", in any letter case,
                        // reaches onError with the original exception; every other IOException,
                        // including one with a null or empty message, becomes a plain
                        // Exception("IOException").
                        if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().toLowerCase().contains("canceled")) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(e);
                                }
                            });
                        } else {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(new Exception("IOException"));
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        try {
                            // The body is converted before the status code is read, so a failed
                            // conversion, or a null result whose toString() throws, ends in
                            // onError even for a successful status.
                            final String result = callback.convertResponse(response).toString();
                            final int httpCode = response.code();
                            // HttpUtils.httpOk decides which codes count as success; other codes
                            // reach onError with the code in the message, e.g. "http state error:
                            // 404".
                            if (HttpUtils.httpOk(httpCode)) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(result);
                                    }
                                });
                            } else {

                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onError(new Exception("http state error: " + httpCode));
                                    }
                                });
                            }
                        } catch (final Throwable t) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Errors and other throwables that are not Exceptions are
                                    // wrapped, so onError always receives an Exception.
                                    callback.onError(t instanceof Exception ? (Exception) t : new Exception(t));
                                }
                            });
                        }
                    }

                });
    }

    /**
     * A body given to setRequestBody takes precedence, and mParams are then ignored.
     */
    private RequestBody generateRequestBody() {
        if (requestBody != null) {
            return requestBody;
        }
        return HttpUtils.generateRequestBody(mParams, true);

    }

    private okhttp3.Request generateRequest(RequestBody requestBody) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder = HttpUtils.appendHeaders(builder, mHeaders);
        // The request is always a POST, with headers copied from mHeaders by HttpUtils.
        return builder.post(requestBody).url(url).build();
    }


}
