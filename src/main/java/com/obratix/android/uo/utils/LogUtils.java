/*
 * Wraps android.util.Log so each call is dropped unless DEBUG is set; the overloads without a tag
 * use the fixed UOSDK tag.
 */
package com.obratix.android.uo.utils;

import android.util.Log;

/**
 * The SDK's log, written only while DEBUG is on (setDebuggable).
 */
public class LogUtils {

    private static final String TAG = "UOSDK";

    /**
     * Public and mutable, and read on every call, so a change applies from the next log line on.
     */
    public static boolean DEBUG = false;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf logs a null msg as the text "null" instead of passing null on.
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String msg) {
        if (DEBUG) Log.w(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void printExceptionStackTrace(Exception e) {
        // Logs the whole stack trace as one error entry under the fixed tag.
        if (DEBUG) Log.e(TAG, Log.getStackTraceString(e));
    }
}
