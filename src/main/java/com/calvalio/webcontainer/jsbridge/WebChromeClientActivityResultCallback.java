/*
 * Adapts an activity result to a WebView file-chooser callback. A successful result carrying a
 * data URI yields a one-element array. Anything else yields null, which the WebView treats as a
 * cancelled pick. Only the single data URI is passed on.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * @description: 选择文件 - 回调
 */

public class WebChromeClientActivityResultCallback extends HookActivityResult.Callback {
    private final ValueCallback<Uri[]> filePathCallback;

    public WebChromeClientActivityResultCallback(ValueCallback<Uri[]> filePathCallback) {
        this.filePathCallback = filePathCallback;
    }

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK
                && data != null && data.getData() != null) {
            filePathCallback.onReceiveValue(new Uri[]{data.getData()});
        } else {
            filePathCallback.onReceiveValue(null);
        }
    }
}
