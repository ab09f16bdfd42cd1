// Stand-in for the optional push core library (com.gs.push.core), which can't be had here.
// No push server: it keeps the parameters, whether it started and the user it registers, reads
// the app's notification setting, clears the app's notifications when it comes to the foreground
// and opens the system settings. It keeps the callback the SDK hands it; notificationClicked
// stands for the user tapping a push notification.
package com.gs.push.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

public final class PushService {
    private static GSPushParams params;
    private static boolean started;
    private static String userId = "";
    private static GSPushCallBack callBack;

    private PushService() {
    }

    public static void initPush(GSPushParams pushParams) {
        params = pushParams;
    }

    public static void setPushCallBack(GSPushCallBack pushCallBack) {
        callBack = pushCallBack;
    }

    public static void notificationClicked(Bundle bundle) {
        if (callBack != null) {
            callBack.onNotificationMessageClicked(bundle);
        }
    }

    public static void startPush() {
        started = params != null && params.isEnablePush();
    }

    /**
     * True when the app's notifications are off, so the SDK may ask the user to turn them on.
     */
    public static boolean isNotificationAuth() {
        NotificationManager manager = notificationManager();
        return manager != null && !manager.areNotificationsEnabled();
    }

    public static void triggerUpdateUserInfo(boolean isLogin) {
        userId = isLogin && params != null ? params.getUserId() : "";
    }

    public static void reportForeground() {
        NotificationManager manager = notificationManager();
        if (manager != null && params.isClearReddot()) {
            manager.cancelAll();
        }
    }

    public static void goToSystemSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }

    private static NotificationManager notificationManager() {
        if (params == null || params.getApplication() == null) {
            return null;
        }
        return (NotificationManager) params.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
