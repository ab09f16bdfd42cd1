/*
 * Turns an Apache HttpUriRequest into an OkHttp Request, copying its URL, every header, its method
 * and, for entity requests, its body buffered into bytes with its content type. It then runs the
 * request synchronously on one shared client, so callers must be off the main thread.
 */
package com.obratix.android.uo.api;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Sends the SDK's requests (built as HttpGet/HttpPost) through OkHttp.
 */
public class HttpManager {

    /**
     * Shared by every call: up to 10 seconds to connect and 15 seconds for each read.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    /**
     * The response body as text. A status other than 2xx throws HttpException("HTTP <status>"), the
     * form BSGameAuthOperation reads back; no connection throws IOException.
     */
    public static String executeForString(Context context, HttpUriRequest request) throws IOException, HttpException {
        Request.Builder builder = new Request.Builder().url(request.getURI().toString());
        for (Header header : request.getAllHeaders()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        // Stays null for requests without an entity, such as a GET; OkHttp rejects a POST with a
        // null body in builder.method.
        RequestBody body = null;
        if (request instanceof HttpEntityEnclosingRequest) {
            HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
            if (entity != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                entity.writeTo(out);
                Header type = entity.getContentType();
                // A missing Content-Type header gives a body with no media type.
                body = RequestBody.create(out.toByteArray(), type == null ? null : MediaType.parse(type.getValue()));
            }
        }
        builder.method(request.getMethod(), body);
        // try-with-resources closes the response on every path, including the thrown
        // HttpException.
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new HttpException("HTTP " + response.code());
            }
            // A response with no body yields "" instead of null.
            return response.body() == null ? "" : response.body().string();
        }
    }
}
