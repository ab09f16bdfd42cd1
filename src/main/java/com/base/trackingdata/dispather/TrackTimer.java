package com.base.trackingdata.dispather;

import android.os.Handler;
import android.os.Looper;

import com.base.trackingdata.mq.EventMessage;
import com.base.trackingdata.mq.EventMessageQueue;

/**
 * Puts the timed upload on the event queue every interval, from start() on.
 */
public class TrackTimer {
    private static TrackTimer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long interval = 15000L;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            EventMessageQueue.getInstance().put(new EventMessage(EventMessage.REPORT_TIMER));
            handler.postDelayed(this, interval);
        }
    };

    public static synchronized TrackTimer getInstance() {
        if (instance == null) {
            instance = new TrackTimer();
        }
        return instance;
    }

    /**
     * Starts (or restarts) the ticks; the first comes one interval from now.
     */
    public void start(long intervalMillis) {
        interval = intervalMillis;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, interval);
    }

    /**
     * Milliseconds; the next tick comes this long after the last one.
     */
    public void setInterval(long intervalMillis) {
        interval = intervalMillis;
    }
}
