// Stand-in for the optional push core library (com.gs.push.core), which can't be had here:
// what the SDK hands to PushService.initPush.
package com.gs.push.core;

import android.app.Application;

public interface GSPushParams {
    Application getApplication();

    String getBuvid();

    String getUserId();

    String getUserAccessKey();

    boolean isClearReddot();

    boolean isEnablePush();

    boolean isEnableLog();
}
