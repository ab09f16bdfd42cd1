package com.base.apm.plugin;

import android.app.Application;

import com.base.apm.report.Issue;

/**
 * A Skynet plugin: init gives it the application and the listener for its issues; start turns
 * its capture on.
 */
public abstract class Plugin {
    private Application application;
    private PluginListener listener;

    public void init(Application application, PluginListener listener) {
        this.application = application;
        this.listener = listener;
    }

    public abstract void start();

    public void onDetectIssue(Issue issue) {
        if (listener != null) {
            listener.onReportIssue(issue);
        }
    }

    public Application getApplication() {
        return application;
    }
}
