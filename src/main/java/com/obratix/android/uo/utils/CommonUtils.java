/*
 * Static holders for the Application and two Activities shared across the SDK. The Application is
 * held strongly; the host and current activities are held through weak references, so a getter
 * returns null when nothing was set or the activity has since been collected.
 */
package com.obratix.android.uo.utils;

import android.app.Activity;
import android.app.Application;

import java.lang.ref.WeakReference;

public class CommonUtils {
    private static Application application;

    public static boolean isAgreementFailed = false;

    public static Application getApplication() {
        return application;
    }

    public static void setApplication(Application context) {
        application = context;
    }

    private static WeakReference<Activity> hostActivity;

    public static Activity getHostActivity() {
        if (hostActivity == null) {
            return null;
        }
        return hostActivity.get();
    }

    public static void setHostActivity(Activity activity) {
        // Each call replaces the previous reference; passing null makes getHostActivity return
        // null.
        hostActivity = new WeakReference<>(activity);
    }

    private static WeakReference<Activity> currentActivity;

    public static Activity getCurrentActivity() {
        if (currentActivity == null) {
            return null;
        }
        return currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }
}
