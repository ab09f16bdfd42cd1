/*
 * Catches uncaught Java exceptions. start makes this plugin the default handler and remembers the
 * handler it replaced, unless this plugin is already installed. For each crash it builds an Issue
 * of the crash type and hands it to the plugin listener, then passes the crash on to the
 * remembered handler. Any failure while building or reporting the issue is logged and swallowed,
 * so the crash still reaches that handler.
 */
package com.base.apm.jcrash;

import android.util.Log;

import com.base.apm.plugin.Plugin;
import com.base.apm.report.Issue;
import com.base.apm.util.SkynetLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Java crash capture: start() installs itself as the default uncaught-exception handler. A crash
 * is reported as an Issue and then handed on to the handler that was there before.
 */
public class JCrashPlugin extends Plugin implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "Skynet.JCrashPlugin";
    private Thread.UncaughtExceptionHandler previousHandler;

    @Override
    public void start() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Returning here keeps a second start from remembering this plugin as its own previous
        // handler, which would make it call itself without end.
        if (current == this) {
            return;
        }
        previousHandler = current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            Map<String, String> extensions = new HashMap<>();
            extensions.put("crash_type", throwable.getClass().getName());
            // A null message is stored as the text "null".
            extensions.put("crash_message", String.valueOf(throwable.getMessage()));
            extensions.put("crash_stack", Log.getStackTraceString(throwable));
            extensions.put("crash_thread", thread.getName());
            extensions.put("crash_time", String.valueOf(System.currentTimeMillis()));
            Issue issue = new Issue();
            issue.setType(Issue.TYPE_JAVA_CRASH);
            issue.setExtensions(extensions);
            onDetectIssue(issue);
        } catch (Throwable e) {
            SkynetLog.e(TAG, "report crash failed: " + e);
        }
        // Called last, so the crash is reported before the earlier handler runs, which may end the
        // process.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
