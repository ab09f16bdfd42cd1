/*
 * Loads a configuration that maps request paths to lists of attribute codes and carries a list of
 * blocked codes. getConfig first applies the copy cached through DeviceUtil, then, when all four
 * inputs are non-empty, fetches a fresh copy over HTTP, caches the raw JSON, replaces the shared
 * mAttriConfig and pushes its blockedField into AttriBlackHelper. getCodeListByPath reads that
 * shared config, so it returns null until one of the two loads has produced one.
 */
package com.base.commonlib.config;

import android.content.Context;
import android.text.TextUtils;

import com.base.commonlib.device.AttriBlackHelper;
import com.base.commonlib.device.DeviceUtil;
import com.http.lib.HttpClientUtils;
import com.http.lib.callback.StringCallback;
import com.http.lib.exception.HttpException;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.Request;

public class AttriConfigHelper {
    /**
     * Written by both loads; the latest successful parse wins, and a parsed response whose data is
     * null resets it to null.
     */
    private static AttriConfig mAttriConfig;

    public interface OnCompletionListener {
        void onComplete();
    }

    public static String mGameId;
    public static String mSdkVersion;

    public static void getConfig(final Context context, String server, String productId, String gameId, String sdkVersion, final OnCompletionListener listener) {
        // Stored before validation, so they are overwritten even when the request is skipped.
        mGameId = gameId;
        mSdkVersion = sdkVersion;
        // Applying the cache first lets getCodeListByPath answer from the last saved config while
        // the request is in flight.
        useCacheConfig(context);
        // If any of the four values is null or empty, no request is made and the listener is
        // notified at once.
        if (!(TextUtils.isEmpty(server) || TextUtils.isEmpty(productId)
                || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(sdkVersion))) {
            Map<String, Object> params = new HashMap<>();
            params.put("productId", productId);
            params.put("gameId", gameId);
            params.put("sdkVersion", sdkVersion);
            params.put("os", "android");
            params.put("requestId", UUID.randomUUID().toString());

            HttpClientUtils.doGet(server)
                    .setRequestPath("/sdk-hot-deploy/businessPath/client/config")
                    .setParams(params)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Request request, String response) {
                            AttriConfigResponse attriConfigResponse = null;
                            try {
                                Gson gson = new Gson();
                                // A parse exception leaves attriConfigResponse null, so a
                                // malformed body changes neither the cache nor the current config.
                                attriConfigResponse = gson.fromJson(response, AttriConfigResponse.class);
                            } catch (Exception e) {
                                // 解析失败时忽略
                            }

                            if (attriConfigResponse != null) {
                                //  缓存一份
                                DeviceUtil.getInstance(context).saveConfigInfo(response);

                                mAttriConfig = attriConfigResponse.data;

                                if (mAttriConfig != null && mAttriConfig.blockedField != null) {
                                    AttriBlackHelper.setBlackList(mAttriConfig.blockedField);
                                }
                            }

                        }

                        @Override
                        public void onError(Request request, HttpException exception) {
                            super.onError(request, exception);
                        }

                        @Override
                        public void onFinish() {
                            // Placed in onFinish rather than onSuccess, so a body that fails to
                            // parse still notifies the listener.
                            if (listener != null) {
                                listener.onComplete();
                            }
                        }
                    });
        } else if (listener != null) {
            listener.onComplete();
        }
    }

    static void useCacheConfig(Context context) {
        String cacheConfigInfo = DeviceUtil.getInstance(context).getConfigInfo();
        if (!TextUtils.isEmpty(cacheConfigInfo)) {
            Gson gson = new Gson();
            AttriConfigResponse attriConfigResponse = gson.fromJson(cacheConfigInfo, AttriConfigResponse.class);
            if (attriConfigResponse != null) {
                mAttriConfig = attriConfigResponse.data;
                if (mAttriConfig != null && mAttriConfig.blockedField != null) {
                    AttriBlackHelper.setBlackList(mAttriConfig.blockedField);
                }
            }
        }
    }

    /**
     * Returns paramsMap's list for the paramsKey of the first dataList entry whose pathName
     * matches; e.g. an entry ("/a", "k") makes "/a" return paramsMap.get("k"). Any miss along the
     * way gives null.
     */
    public static List<Integer> getCodeListByPath(String pathName) {
        if (TextUtils.isEmpty(pathName)) {
            return null;
        }

        if (mAttriConfig == null || mAttriConfig.paramsMap == null || mAttriConfig.dataList == null) {
            return null;
        }

        for (AttriConfig.DataListBean dataListBean : mAttriConfig.dataList) {
            if (pathName.equals(dataListBean.pathName)) {
                return mAttriConfig.paramsMap.get(dataListBean.paramsKey);
            }
        }
        return null;
    }
}
