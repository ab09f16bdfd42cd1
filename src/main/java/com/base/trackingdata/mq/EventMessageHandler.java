/*
 * Dispatches each queued EventMessage by its kind. A TRACK job stores the bean when isWrite is
 * set. It then either sends that bean alone at once (isForce) or starts a batch upload once the
 * count of rows not yet uploaded reaches the config's cache threshold. REPORT_BATCH always sends a
 * batch, and REPORT_TIMER runs the timed upload. Every job goes through the shared ReportTrackInfo
 * with the Track config read for that message.
 */
package com.base.trackingdata.mq;

import android.content.Context;

import com.base.trackingdata.Track;
import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.constants.GlobeContext;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.storage.database.DbDataHelper;

/**
 * Runs the queued jobs on the EventMessageLooper thread, so the database is written in order.
 */
public class EventMessageHandler {
    private static final EventMessageHandler instance = new EventMessageHandler();

    public static EventMessageHandler getInstance() {
        return instance;
    }

    /**
     * Null (an interrupted take) and every job before init, when there is no context yet, are
     * dropped.
     */
    public void handleMessage(EventMessage message) {
        Context context = GlobeContext.getGlobeContext();
        if (message == null || context == null) {
            return;
        }
        TrackConfig config = Track.getTrackConfig();
        ReportTrackInfo reportTrackInfo = ReportTrackInfo.getInstance(context);
        // Any exception is swallowed and the job is lost, including a non-numeric cache_threshold
        // rejected by parseInt or a TRACK message with no bean.
        try {
            switch (message.what) {
                case EventMessage.TRACK:
                    // A bean with isWrite false is never inserted, so its logid stays 0.
                    if (message.bean.isWrite) {
                        DataBaseManager.getInstance(context).insert(message.bean);
                    }
                    // Forced events skip the threshold check. Otherwise the count includes the row
                    // just inserted: with threshold "50" and 49 rows pending, this insert makes
                    // 50, so a batch goes out.
                    if (message.isForce) {
                        reportTrackInfo.reportQuickInfo(message.bean);
                    } else if (DbDataHelper.getInstance().queryUnUploadCount(context) >= Integer.parseInt(config.getCache_threshold())) {
                        reportTrackInfo.reportInitInfo(config);
                    }
                    break;
                case EventMessage.REPORT_BATCH:
                    reportTrackInfo.reportInitInfo(config);
                    break;
                case EventMessage.REPORT_TIMER:
                    reportTrackInfo.reportTimerInfo(config);
                    break;
            }
        } catch (Exception e) {
        }
    }
}
