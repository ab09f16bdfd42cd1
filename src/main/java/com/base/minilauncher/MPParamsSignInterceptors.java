/*
 * OkHttp interceptor that rebuilds a form body with one extra field; the request's method, URL and
 * headers are kept.
 */
package com.base.minilauncher;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "sign" = MPSignUtils.sign(params) to the form fields of each form POST; other requests go
 * on unchanged.
 */
public class MPParamsSignInterceptors implements Interceptor {
    private static final String SIGN = "sign";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // A request with no body or a non-form body, such as a GET or a JSON POST, passes straight
        // through.
        if (!(request.body() instanceof FormBody)) {
            return chain.proceed(request);
        }
        FormBody body = (FormBody) request.body();
        HashMap<String, Object> params = new HashMap<>();
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < body.size(); i++) {
            // The map feeds the signature; a repeated field name keeps only its last value there,
            // while the rebuilt body keeps every copy.
            params.put(body.name(i), body.value(i));
            builder.add(body.name(i), body.value(i));
        }
        builder.add(SIGN, MPSignUtils.sign(params));
        return chain.proceed(request.newBuilder().method(request.method(), builder.build()).build());
    }
}
