/*
 * Holds events in one process-wide, unbounded FIFO deque. Producers add events with put(), and the
 * EventMessageLooper thread removes them with take(), one looper message per event.
 */
package com.base.trackingdata.mq;

import java.util.concurrent.LinkedBlockingDeque;

public class EventMessageQueue {
    private final LinkedBlockingDeque<EventMessage> deque = new LinkedBlockingDeque<EventMessage>();
    private static EventMessageQueue mInstance;

    private EventMessageQueue() {
    }

    public static EventMessageQueue getInstance() {
        if (mInstance == null) {
            synchronized (EventMessageQueue.class) {
                if (mInstance == null) {
                    mInstance = new EventMessageQueue();
                }
            }
        }
        return mInstance;
    }

    public void put(EventMessage message) {
        try {
            deque.put(message);
            // The looper is signalled only after the event is in the deque, so its take() finds an
            // item; an interrupted put sends no signal.
            EventMessageLooper.getInstance().sendMessage();
        } catch (InterruptedException e) {
        }
    }

    int size() {
        return deque.size();
    }

    EventMessage take() {
        try {
            return deque.take();
        } catch (InterruptedException e) {
            return null;
        }
    }
}
