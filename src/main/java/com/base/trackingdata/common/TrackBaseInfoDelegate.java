package com.base.trackingdata.common;

/**
 * Supplies the switch, endpoints and identifiers that Track reads at init and when it builds a
 * report. The host implements it and hands it to Track.init(Application, TrackBaseInfoDelegate).
 */
public interface TrackBaseInfoDelegate {
    boolean enableReport();

    String getConfigUrl();

    String getReportUrl();

    String getProductId();

    String getGameId();

    String getServerId();

    String getChannelId();

    String getMerchantId();

    String getSdkType();

    String getSdkVer();

    String getLogAppId();

    String getLogTopicId();

    String getUdid();

    String getBuvid();

    String getBdid();

    String getModel();

    String getBrand();

    String getOSVersion();

    String getUid();

    String getGameOpenId();

    String getAdid();

    String getOneSdkVersion();
}
