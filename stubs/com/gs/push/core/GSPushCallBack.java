// Stand-in for the optional push core library (com.gs.push.core), which can't be had here:
// the listener the SDK implements for notification clicks and the library's tracking.
package com.gs.push.core;

import android.os.Bundle;

import java.util.Map;

public interface GSPushCallBack {
    void onNotificationMessageClicked(Bundle bundle);

    void trackData(boolean realUpload, String event, Map<String, String> eventDataMap);

    void logData(boolean forceUpdate, int type, String key, Map<String, String> data);
}
