/*
 * Wraps android.util.Log's d and e calls behind one shared flag, which CloseableUtil also reads.
 */
package com.calvalio.networkprobe.utils;

import android.util.Log;

/**
 * Logs only when GscNetworkProbeHelper.setDebuggable(true) was called.
 */
public class LogUtil {
    /**
     * Public and static, so any caller can switch it; it starts as false.
     */
    public static boolean isDebuggable;

    public static void d(String tag, String msg) {
        if (isDebuggable) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebuggable) {
            Log.e(tag, msg);
        }
    }
}
