package com.base.trackingdata.storage.database;

import com.base.trackingdata.constants.LogLevel;

/**
 * One tracked event, as stored in the track table. logid is 0 until the row is inserted.
 */
public class BaseBean {
    public long logid;
    /**
     * The extension map as a JSON object.
     */
    public String trackDetail;
    public String eventId;
    public String pageName;
    public String logType;
    public String user_id;
    /**
     * The common device info map as a JSON object.
     */
    public String deviceInfo;
    /**
     * A bean built without a level (the legacy reportEvent) counts as important.
     */
    public String logLevel = LogLevel.important.getLevel();
    public String trace_id;
    public String server_id;
    public String game_id;
    public String sdk_ver;
    public String app_id;
    public String model_name;
    public boolean is_focus;
    public long trackSn;
    public int Uploaded;
    public boolean isWrite = true;
    public long logTime = System.currentTimeMillis();

    public String getTrackDetail() {
        return trackDetail;
    }

    public void setTrackDetail(String trackDetail) {
        this.trackDetail = trackDetail;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getPageName() {
        return pageName;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public String getLogLevel() {
        return logLevel;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public String getGame_id() {
        return game_id;
    }

    public boolean isIs_focus() {
        return is_focus;
    }

    public long getTrackSn() {
        return trackSn;
    }

    public long getLogTime() {
        return logTime;
    }
}
