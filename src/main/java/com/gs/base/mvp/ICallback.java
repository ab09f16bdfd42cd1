package com.gs.base.mvp;

/**
 * Result of an asynchronous cloud archive call, delivered on the main thread: onSuccess or
 * onFailure, then onComplete.
 */
public interface ICallback<T> {
    void onSuccess(T value);

    void onFailure(String errMsg, String errCode);

    void onComplete();
}
