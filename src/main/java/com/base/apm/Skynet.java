package com.base.apm;

import android.app.Application;

import com.base.apm.plugin.Plugin;
import com.base.apm.plugin.PluginListener;
import com.base.apm.report.Issue;
import com.base.apm.util.SkynetLog;
import com.base.trackingdata.Track;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Holds the plugins and hands their issues to tracking. Skynet.init installs one instance, which
 * with() then returns.
 */
public class Skynet {
    private static final String TAG = "Skynet";
    private static final String EVENT_JAVA_CRASH = "java_crash";
    private static volatile Skynet sInstance;

    private final Set<Plugin> plugins;

    private Skynet(Application application, Set<Plugin> plugins, PluginListener listener) {
        this.plugins = plugins;
        for (Plugin plugin : plugins) {
            plugin.init(application, listener);
        }
    }

    /**
     * The first instance stays installed; a later one is logged and ignored.
     */
    public static Skynet init(Skynet skynet) {
        if (skynet == null) {
            throw new IllegalArgumentException("Skynet init, Skynet should not be null.");
        }
        synchronized (Skynet.class) {
            if (sInstance == null) {
                sInstance = skynet;
            } else {
                SkynetLog.e(TAG, "Skynet instance is already set. this invoking will be ignored");
            }
        }
        return sInstance;
    }

    public static Skynet with() {
        if (sInstance == null) {
            throw new IllegalStateException("you must init Skynet sdk first");
        }
        return sInstance;
    }

    public void startAllPlugins() {
        for (Plugin plugin : plugins) {
            plugin.start();
        }
    }

    /**
     * Sends a crash issue through tracking as the "java_crash" event, the one event that is sent
     * even while remote logging is off.
     */
    private static void report(Issue issue) {
        if (issue.getType() == Issue.TYPE_JAVA_CRASH) {
            Track.getInstance().reportEvent(EVENT_JAVA_CRASH, issue.getExtensions());
        }
    }

    public static class Builder {
        private final Application application;
        private final Set<Plugin> plugins = new LinkedHashSet<>();

        public Builder(Application application) {
            if (application == null) {
                throw new IllegalArgumentException("Skynet init, application is null");
            }
            this.application = application;
        }

        public Builder plugin(Plugin plugin) {
            plugins.add(plugin);
            return this;
        }

        public Skynet build() {
            return new Skynet(application, plugins, Skynet::report);
        }
    }
}
