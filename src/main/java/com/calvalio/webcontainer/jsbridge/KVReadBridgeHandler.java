/*
 * Bridge handler that reads a key from shared storage. The JSON request is parsed into a KVModel,
 * its value is filled from SPUtils with an empty-string default, and the same model is returned as
 * JSON.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;
import android.util.Log;

import com.base.commonlib.buvid.SPUtils;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class KVReadBridgeHandler extends JSBridgeHandler {
    public static final String TAG = "kvRead";

    @Override
    public void handler(Context webContext, String data, JSCallBackFunction callBack) {
        Log.d(TAG, "data->" + data + ","
                + "Thread is " + Thread.currentThread().getName());
        Gson gson = new Gson();
        KVModel kv = gson.fromJson(data, KVModel.class);
        kv.value = String.valueOf(SPUtils.get(webContext.getApplicationContext(), kv.key, ""));
        callBack.onCallBack(gson.toJson(kv));
    }
}
