package com.http.lib.callback;

import com.http.lib.exception.HttpException;

import okhttp3.Request;

/**
 * Stand-in for the outside HTTP library's string callback. Every method runs on the main thread:
 * onSuccess with the body of a 2xx reply or onError after every host failed, then onFinish.
 */
public abstract class StringCallback {

    public void onSuccess(Request request, String response) {
    }

    public void onError(Request request, HttpException exception) {
    }

    public void onFinish() {
    }
}
