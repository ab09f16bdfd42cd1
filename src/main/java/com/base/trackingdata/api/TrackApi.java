package com.base.trackingdata.api;

import com.base.trackingdata.Track;
import com.base.trackingdata.http.HttpClientUtils;
import com.base.trackingdata.http.StringCallback;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * The two calls to the log platform. Both POST to the URL exactly as the delegate gave it.
 */
public class TrackApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Asks for the upload config; the answer is {"data":{batchCount, ...}}.
     */
    public static void getConfig(String sdkTypeId, String sdkVer, String gameId, String gameVer, String userId,
                                 String udid, String buvid, String timestamp, StringCallback callback) {
        HttpClientUtils.doRequest(Track.trackConfigUrl)
                .setParams("sdk_type_id", sdkTypeId)
                .setParams("sdk_ver", sdkVer)
                .setParams("game_id", gameId)
                .setParams("game_ver", gameVer)
                .setParams("uid", userId)
                .setParams("udid", udid)
                .setParams("buvid", buvid)
                .setParams("timestamp", timestamp)
                .execute(callback);
    }

    /**
     * Sends the logs JSON as the body; app id, topic and signature go as headers.
     */
    public static void reportInfo(String appId, String topicId, String sign, String content, StringCallback callback) {
        HttpClientUtils.doRequest(Track.reportUrl)
                .setHeaders("appId", appId)
                .setHeaders("topicId", topicId)
                .setHeaders("sign", sign)
                .setRequestBody(RequestBody.create(content, JSON))
                .execute(callback);
    }
}
