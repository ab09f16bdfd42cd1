/*
 * Forwards a page's analytics event to BaseSDKConnectManager: it parses the JSON request, reads
 * four string fields and an extra object, converts extra into a map with Gson, and replies with
 * status 0 once the report call returns.
 */
package com.calvalio.webcontainer.bridgehandler;

import android.content.Context;
import android.text.TextUtils;

import com.base.baseconnnect.BaseSDKConnectManager;
import com.calvalio.webcontainer.jsbridge.JSBridgeHandler;
import com.calvalio.webcontainer.jsbridge.JSCallBackFunction;

import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportEventBridgeHandler extends JSBridgeHandler {
    @Override
    public void handler(Context context, String data, JSCallBackFunction function) {
        // Empty data returns without any reply to the page.
        if (TextUtils.isEmpty(data)){
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            // getString and getJSONObject throw JSONException when a key is missing, which leads
            // to the status-1 reply; for example, data without log_level fails before anything is
            // reported.
            String page_name = jsonObject.getString("page_name");
            String event_id = jsonObject.getString("event_id");
            String model_name = jsonObject.getString("model_name");
            String log_level = jsonObject.getString("log_level");
            JSONObject extra = jsonObject.getJSONObject("extra");
            // extra is turned back into text and parsed with Gson, and its values are not
            // converted to strings by this code.
            Map<String,String> mapBody = new Gson().fromJson(String.valueOf(extra),Map.class);
            BaseSDKConnectManager.getInstance().reportCustomEvent(true,page_name,
                    event_id,model_name,log_level,mapBody);
            function.onCallBack("{\"status\":\"0\",\"msg\":\"report event success\"}");
        } catch (JSONException e) {
            e.printStackTrace();
            function.onCallBack("{\"status\":\"1\",\"msg\":\"report event fail\"}");
        }
    }
}
