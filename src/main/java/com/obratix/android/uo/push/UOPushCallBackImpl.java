/*
 * Adapts push library callbacks. Notification clicks go to the listener set through
 * setCpPushListener, if there is one. Tracking and log events get extra entries and are passed to
 * UOTrackUtil.
 */
package com.obratix.android.uo.push;

import android.os.Bundle;

import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.push.core.GSPushCallBack;

import java.util.Map;

public class UOPushCallBackImpl implements GSPushCallBack {
    PushCallBack cpPushListener;

    public void setCpPushListener(PushCallBack cpPushListener) {
        this.cpPushListener = cpPushListener;

    }

    @Override
    public void onNotificationMessageClicked(Bundle bundle) {//通知消息点击时的回调
        if (cpPushListener!=null){
            cpPushListener.onNotificationMessageClicked(bundle);
        }
    }


    @Override
    public void trackData(boolean realUpload, String event, Map<String, String> eventDataMap) {
        try {
            // Only a non-empty map gets the force entry; for example, realUpload true adds
            // force=true. Null or empty maps are forwarded unchanged, and any Throwable is
            // swallowed.
            if (eventDataMap != null && !eventDataMap.isEmpty()){
                eventDataMap.put("force", String.valueOf(realUpload));
            }
            UOTrackUtil.trackPushEvent(event, eventDataMap);
        } catch (Throwable t) {
        }


    }

    @Override
    public void logData(boolean forceUpdate, int type, String key, Map<String, String> data) {
        try {
            // Like trackData, but the int type is also added as eventCategory, so type 2 becomes
            // "2". Only Exception is caught here.
            if (data != null && !data.isEmpty()){
                data.put("force", String.valueOf(forceUpdate));
                data.put("eventCategory",String.valueOf(type));
            }
            UOTrackUtil.trackPushEvent(key, data);
        } catch (Exception e) {
        }
    }
}
