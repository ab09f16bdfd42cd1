package com.base.trackingdata.mq;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Single background thread that hands queued events to EventMessageHandler one at a time.
 */
public class EventMessageLooper extends HandlerThread {
    private static final String NAME = "EventMessageLooper";
    private static EventMessageLooper mInstance;
    private Handler mHandler;
    private static final int MSG_TAKE_EVENT = 2;


    public static EventMessageLooper getInstance() {
        if (mInstance == null) {
            synchronized (EventMessageLooper.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageLooper();
                }
            }
        }
        return mInstance;
    }

    private EventMessageLooper() {
        super(NAME);
    }

    /**
     * Idempotent: once mHandler exists, later calls return early. Thread.start() throws if called
     * twice, and the catch swallows that.
     */
    public void startLooper() {
        try{
            if (mHandler != null) {
                return;
            }
            mInstance.start();
            mHandler = new Handler(mInstance.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_TAKE_EVENT:
                            // Each such message consumes exactly one event. take() blocks this
                            // thread while the queue is empty.
                            EventMessageHandler.getInstance().handleMessage(EventMessageQueue.getInstance().take());
                            break;
                    }
                }

            };
            // Events queued before the looper started get their messages now, one each.
            for (int i = EventMessageQueue.getInstance().size(); i > 0; i--) {
                sendMessage();
            }
        }catch (Exception e){
        }

    }

    /**
     * Before startLooper(), no message is sent, but the event stays in the queue until
     * startLooper() sends it one.
     */
    void sendMessage() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_TAKE_EVENT);
        }
    }
}
