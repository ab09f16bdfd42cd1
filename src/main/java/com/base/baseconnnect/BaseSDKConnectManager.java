package com.base.baseconnnect;

import com.base.trackingdata.Track;

import java.util.Map;

/**
 * What the web container's pages reach of the SDK's base services: their events go to tracking.
 */
public class BaseSDKConnectManager {
    private static final BaseSDKConnectManager instance = new BaseSDKConnectManager();

    public static BaseSDKConnectManager getInstance() {
        return instance;
    }

    public void reportCustomEvent(boolean isForce, String pageName, String eventId, String modelName,
                                  String logLevel, Map<String, String> extension) {
        Track.getInstance().reportCustomEvent(isForce, pageName, eventId, modelName, logLevel, extension);
    }
}
