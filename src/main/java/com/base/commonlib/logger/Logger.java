/*
 * Writes debug and error messages to logcat under one fixed tag; a null message is logged as the
 * text null.
 */
package com.base.commonlib.logger;

import android.util.Log;

public class Logger {
    private static final String TAG = "BaseLogger";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
