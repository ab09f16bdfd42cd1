package com.http.lib;

import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Stand-in for the outside HTTP library's request builder: URL = host + request path; the params
 * go in the query string (GET) or a form body (POST).
 */
public class HttpRequest {
    private final String method;
    private final List<String> hosts;
    private final Map<String, Object> params = new LinkedHashMap<>();
    private String requestPath = "";

    HttpRequest(String method, List<String> hosts) {
        this.method = method;
        this.hosts = hosts == null ? new ArrayList<String>() : hosts;
    }

    public HttpRequest setRequestPath(String requestPath) {
        this.requestPath = requestPath == null ? "" : requestPath;
        return this;
    }

    public HttpRequest setParams(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public HttpRequest setParams(Map<String, ?> params) {
        if (params != null) {
            this.params.putAll(params);
        }
        return this;
    }

    public void execute(StringCallback callback) {
        attempt(0, callback, null, new HttpException("no host", null));
    }

    private void attempt(final int index, final StringCallback callback, Request lastRequest, HttpException lastError) {
        if (index >= hosts.size()) {
            finish(callback, lastRequest, null, lastError);
            return;
        }
        final Request request = build(hosts.get(index));
        if (request == null) {
            attempt(index + 1, callback, lastRequest, new HttpException("bad url: " + hosts.get(index), null));
            return;
        }
        HttpClientUtils.getInstance().client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                attempt(index + 1, callback, request, new HttpException(e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String body = response.body() == null ? "" : response.body().string();
                    if (response.isSuccessful()) {
                        finish(callback, request, body, null);
                    } else {
                        attempt(index + 1, callback, request, new HttpException("http code " + response.code(), null));
                    }
                } catch (IOException e) {
                    attempt(index + 1, callback, request, new HttpException(e.getMessage(), e));
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request build(String host) {
        HttpUrl url = host == null ? null : HttpUrl.parse(host + requestPath);
        if (url == null) {
            return null;
        }
        Request.Builder builder = new Request.Builder();
        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), valueOf(entry.getValue()));
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            form.add(entry.getKey(), valueOf(entry.getValue()));
        }
        return builder.url(url).post(form.build()).build();
    }

    private static String valueOf(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    private static void finish(final StringCallback callback, final Request request, final String body, final HttpException error) {
        if (callback == null) {
            return;
        }
        HttpClientUtils.getInstance().deliver(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error == null) {
                        callback.onSuccess(request, body);
                    } else {
                        callback.onError(request, error);
                    }
                } finally {
                    callback.onFinish();
                }
            }
        });
    }
}
