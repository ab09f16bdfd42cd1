/*
 * Passes whatever text the page sends straight to the supplied OnBridgeCallback, without parsing
 * or checking it.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;

import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;
import com.calvalio.webcontainer.jsbridge.OnBridgeCallback;

public class FinishWithJsonJSBridge extends JSBridgeHandler {
    private OnBridgeCallback callback;
    public static final String  FINISH_WITH_JSON = "finishWithJson";
    public FinishWithJsonJSBridge(OnBridgeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        // Nothing is sent through function, so the page gets no answer; with a null callback the
        // call does nothing at all.
        if (callback != null){
            callback.onCallBack(data);
        }
    }
}
