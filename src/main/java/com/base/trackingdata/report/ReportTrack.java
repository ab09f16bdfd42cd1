package com.base.trackingdata.report;

import com.base.trackingdata.config.TrackConfig;
import com.base.trackingdata.storage.database.BaseBean;

public interface ReportTrack {
    /**
     * Sends a batch of stored rows now.
     */
    void reportInitInfo(TrackConfig trackConfig);

    /**
     * The timed upload of stored rows.
     */
    void reportTimerInfo(TrackConfig trackConfig);

    /**
     * Sends one event at once.
     */
    void reportQuickInfo(BaseBean baseBean);
}
