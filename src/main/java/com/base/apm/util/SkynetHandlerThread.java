package com.base.apm.util;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * One background thread, started on first use, where Skynet's plugins do their work.
 */
public class SkynetHandlerThread {
    private static HandlerThread handlerThread;
    private static Handler defaultHandler;

    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            handlerThread = new HandlerThread("skynet_default_thread");
            handlerThread.start();
            defaultHandler = new Handler(handlerThread.getLooper());
        }
        return defaultHandler;
    }
}
