/*
 * Bridge handler that stores the key and value of a JSON-parsed KVModel through SPUtils, then
 * answers with a fixed success JSON. The reply does not depend on the outcome of the write.
 */
package com.calvalio.webcontainer.jsbridge;

import android.content.Context;
import android.util.Log;

import com.base.commonlib.buvid.SPUtils;

import com.google.gson.Gson;

@SuppressWarnings("unused")
public class KVWriteBridgeHandler extends JSBridgeHandler {
    public static final String TAG = "kvWrite";

    @Override
    public void handler(Context webContext, String data, JSCallBackFunction callBack) {
        Log.d(TAG, "data->" + data + ","
                + "Thread is " + Thread.currentThread().getName());
        Gson gson = new Gson();
        KVModel model = gson.fromJson(data, KVModel.class);
        SPUtils.put(webContext.getApplicationContext(), model.key, model.value);
        callBack.onCallBack("{\"status\":\"0\",\"msg\":\"success\"}");
    }
}
