/*
 * Fetches the WeChat app id for the mini program from a remote config endpoint and caches it in
 * preferences. getRemoteConfig posts the game's parameters to the delegate's URL and path and
 * parses the JSON reply. It saves any non-empty app id and reports each outcome through one
 * onFinish call, with result "1" on success or "0" plus a message on failure. It depends on state
 * that MPLauncher.launch sets up: the application context and the delegate.
 */
package com.base.minilauncher;

import android.text.TextUtils;

import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import java.util.HashMap;
import java.util.UUID;

import okhttp3.Request;

import org.json.JSONObject;

public class MPConfigManager {
    private OnRemoteConfigCallback callback;
    /**
     * Created together with the singleton, so MPContext.CONTEXT must already be set when
     * getInstance is first called.
     */
    private final MPSharedPreferences sharedPreferences = new MPSharedPreferences();
    private static final String WECHAT_APP_ID = "wechat_app_id";
    private static final String X_GAME_REQUEST_ID = "X-Game_Request_Id";
    private static final String X_GAME_TRACE_ID = "X-Game_Trace_Id";


    private static final class ManagerHolder {
        static final MPConfigManager MANAGER = new MPConfigManager();
    }

    public static MPConfigManager getInstance() {
        return ManagerHolder.MANAGER;
    }

    public void getRemoteConfig(OnRemoteConfigCallback callback) {
        this.callback = callback;
        HashMap<String, Object> params = new HashMap<>();
        params.put("game_id", MPLauncher.getInstance().getDelegate().getGameId());
        params.put("param_type", "wechat_mini_app");
        params.put("request_id", UUID.randomUUID().toString());
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));

        // Channel fields are sent only when a channel id exists; app_id here repeats the game id.
        if(!TextUtils.isEmpty(MPLauncher.getInstance().getDelegate().getChannelId())){
            params.put("channel_id", MPLauncher.getInstance().getDelegate().getChannelId());
            params.put("app_id", MPLauncher.getInstance().getDelegate().getGameId());
            params.put("cp_id", MPLauncher.getInstance().getDelegate().getCpId());
            params.put("sdk_version", MPLauncher.getInstance().getDelegate().getSdkVersion());
        }
        HttpClientUtils.doPost(MPLauncher.getInstance().getDelegate().getConfigRequestUrl())
                .setRequestPath(MPLauncher.getInstance().getDelegate().getConfigRequestPath())
                .setParams(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Request request, String response) {
                        super.onSuccess(request, response);
                        try {
                            JSONObject baseModel = new JSONObject(response);
                            // A missing key makes getString or getJSONObject throw JSONException,
                            // which the catch turns into a "0" result carrying the exception
                            // message.
                            if ("0".equals(baseModel.getString("code"))) {
                                JSONObject dataJSONObj = baseModel.getJSONObject("data");
                                String wxAppId = dataJSONObj.getString("app_id");
                                if (!TextUtils.isEmpty(wxAppId)) {
                                    saveConfig(wxAppId);
                                    callback.onFinish(wxAppId, "1", "");
                                } else {
                                    // An empty app id reports failure with the response's
                                    // request_id appended to the message.
                                    callback.onFinish("", "0", "获取微信APP_ID失败" + baseModel.getString("request_id"));
                                }
                            } else {
                                callback.onFinish("", "0", baseModel.getString("message"));
                            }
                        } catch (Throwable e) {
                            callback.onFinish("", "0", e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Request request, HttpException exception) {
                        super.onError(request, exception);
                        // Transport errors report the same "0" result with no app id, which lets
                        // the caller fall back to the cached value.
                        callback.onFinish("", "0", exception.getMessage());
                    }
                });
    }

    private void saveConfig(String appId) {
        sharedPreferences.putString(WECHAT_APP_ID, appId);
    }

    /**
     * Returns the id saved by the last successful fetch, or an empty string if none was ever
     * saved.
     */
    public String getLocalConfig() {
        return sharedPreferences.getString(WECHAT_APP_ID, "");
    }


    public interface OnRemoteConfigCallback {
        void onFinish(String appId, String result, String message);
    }
}
