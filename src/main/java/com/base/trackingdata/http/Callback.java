package com.base.trackingdata.http;

import okhttp3.Response;

/**
 * Result of one Request: convertResponse reads the body; onSuccess gets it for a 2xx answer,
 * onError any failure, both on the main thread.
 */
public interface Callback {
    Object convertResponse(Response response) throws Throwable;

    void onSuccess(String result);

    void onError(Exception exception);
}
