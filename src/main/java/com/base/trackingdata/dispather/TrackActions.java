package com.base.trackingdata.dispather;

import com.base.trackingdata.Track;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.model.TrackModel;
import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.storage.database.BaseBean;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Turns each event into a row bean, stamped with the ids current at the time, and queues it for
 * the looper thread; sets the upload timer after each report.
 */
public class TrackActions {
    public static final int REPORT_SUCCESS = 9351;
    public static final int REPORT_FAILURE = 4933;
    private static TrackActions instance;
    private final AtomicLong trackSn = new AtomicLong();
    private int failures;

    public static synchronized TrackActions getInstance() {
        if (instance == null) {
            instance = new TrackActions();
        }
        return instance;
    }

    public void acceptInfo(TrackModel model) {
        BaseBean bean = new BaseBean();
        bean.trackDetail = toJson(model.getExtension());
        bean.eventId = model.getEvent_id();
        bean.pageName = model.getPage_name();
        bean.logType = model.getTrackType();
        bean.user_id = Track.user_id;
        bean.deviceInfo = toJson(model.getCommonDeviceInfo());
        bean.logLevel = model.getLogLevel();
        bean.trace_id = UUID.randomUUID().toString();
        bean.server_id = Track.serverId;
        bean.game_id = Track.appId;
        bean.sdk_ver = Track.sdkVer;
        bean.app_id = Track.appId;
        bean.model_name = model.getModel_name();
        bean.trackSn = trackSn.incrementAndGet();
        bean.isWrite = model.isWrite();
        EventMessageQueue.getInstance().put(new EventMessage(EventMessage.TRACK, bean, model.isForce()));
    }

    /**
     * After a success the timer goes back to the configured interval; each failure in a row
     * doubles it, up to maxinterval.
     */
    public synchronized void resetReportState(int state) {
        TrackConfig config = Track.getTrackConfig();
        long interval = 1000L * Long.parseLong(config.getInterval());
        if (state == REPORT_SUCCESS) {
            failures = 0;
        } else if (state == REPORT_FAILURE) {
            failures = Math.min(failures + 1, 10);
            interval = Math.min(interval << failures, 1000L * Long.parseLong(config.getMaxinterval()));
        }
        TrackTimer.getInstance().setInterval(interval);
    }

    private static String toJson(Map<String, String> map) {
        return map == null ? "{}" : new JSONObject(map).toString();
    }
}
