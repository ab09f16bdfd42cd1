package com.base.trackingdata.http;

import okhttp3.Response;

/**
 * Result of one Request: convertResponse reads the body; onSuccess gets it for a 2xx answer,
 * onError (on the main thread) any failure.
 */
public interface Callback {
    Object convertResponse(Response response) throws Throwable;

    void onSuccess(String result);

    void onError(Exception exception);
}
