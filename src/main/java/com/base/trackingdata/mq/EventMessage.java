package com.base.trackingdata.mq;

import com.base.trackingdata.storage.database.BaseBean;

/**
 * One job for the looper thread: store (and, when forced, send) an event, send a batch now, or
 * run the timed upload.
 */
public class EventMessage {
    public static final int TRACK = 1;
    public static final int REPORT_BATCH = 2;
    public static final int REPORT_TIMER = 3;

    public final int what;
    public BaseBean bean;
    public boolean isForce;

    public EventMessage(int what) {
        this.what = what;
    }

    public EventMessage(int what, BaseBean bean, boolean isForce) {
        this.what = what;
        this.bean = bean;
        this.isForce = isForce;
    }
}
