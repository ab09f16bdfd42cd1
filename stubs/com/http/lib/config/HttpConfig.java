package com.http.lib.config;

import android.content.Context;

import okhttp3.Interceptor;

/**
 * Stand-in for the outside HTTP library's client settings: the okhttp interceptors that
 * HttpClientUtils puts on every later request.
 */
public class HttpConfig {
    private final Interceptor[] interceptors;

    private HttpConfig(Builder builder) {
        interceptors = builder.interceptors;
    }

    public Interceptor[] getInterceptors() {
        return interceptors;
    }

    public static class Builder {
        private Interceptor[] interceptors = new Interceptor[0];

        public Builder(Context context) {
        }

        public Builder setInterceptors(Interceptor[] interceptors) {
            this.interceptors = interceptors;
            return this;
        }

        public HttpConfig build() {
            return new HttpConfig(this);
        }
    }
}
