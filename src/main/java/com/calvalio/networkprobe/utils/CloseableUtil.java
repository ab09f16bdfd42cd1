/*
 * Null-tolerant close that swallows any exception and prints its stack trace only in debug mode.
 */
package com.calvalio.networkprobe.utils;

import java.io.Closeable;

public class CloseableUtil {

    /**
     * Closes quietly; null is ignored.
     */
    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            if (LogUtil.isDebuggable) e.printStackTrace();
        }
    }
}
