// Stand-in for the maker's heartbeat client (play time and forced exit); the real one and its server can't be had.
package com.obratix.android.dc;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.data.sdk.domain.model.DataParamsModel;

/**
 * A periodic heartbeat on the main thread while started and online. Each beat adds the online time
 * to the player's play time; a player under 18 whose play time reaches the daily limit gets the
 * exit callback and the heartbeat stops.
 */
public class DataCollect {

    public enum State { NONE, ONLINE, OFFLINE, DESTROYED }

    public static final long HEARTBEAT_MS = 60 * 1000L;
    public static final long MINOR_LIMIT_MS = 90 * 60 * 1000L;

    private static final DataCollect INSTANCE = new DataCollect();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DataParamsModel params;
    private ExitCallbackListener exitListener;
    private State state = State.NONE;
    private boolean started;
    private int beats;
    private long playedMs;

    private final Runnable beat = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            beats++;
            if (state == State.ONLINE) {
                playedMs += HEARTBEAT_MS;
                if (isMinor() && playedMs >= MINOR_LIMIT_MS) {
                    started = false;
                    if (exitListener != null) {
                        exitListener.onExit();
                    }
                    return;
                }
            }
            handler.postDelayed(this, HEARTBEAT_MS);
        }
    };

    public static DataCollect getInstance() {
        return INSTANCE;
    }

    public void dCInitV2(Activity activity, DataParamsModel params, String appKey, ExitCallbackListener listener) {
        if (this.params == null || params.getUid() == null || !params.getUid().equals(this.params.getUid())) {
            playedMs = 0;
        }
        this.params = params;
        this.exitListener = listener;
        state = State.ONLINE;
    }

    public void start(Activity activity) {
        if (params == null || started) {
            return;
        }
        started = true;
        if (state != State.OFFLINE) {
            state = State.ONLINE;
        }
        handler.postDelayed(beat, HEARTBEAT_MS);
    }

    public void stop(Activity activity) {
        started = false;
        handler.removeCallbacks(beat);
    }

    public void appOnline(Activity activity) {
        if (state != State.DESTROYED) {
            state = State.ONLINE;
        }
    }

    public void appOffline(Activity activity) {
        if (state != State.DESTROYED) {
            state = State.OFFLINE;
        }
    }

    public void appDestroy(Activity activity) {
        stop(activity);
        state = State.DESTROYED;
        params = null;
    }

    public State getState() {
        return state;
    }

    public boolean isStarted() {
        return started;
    }

    public int getBeats() {
        return beats;
    }

    public long getPlayedMs() {
        return playedMs;
    }

    private boolean isMinor() {
        try {
            return Integer.parseInt(params.getAge()) < 18;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
