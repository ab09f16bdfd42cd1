package com.obratix.android.uo.push;

import android.os.Bundle;

/**
 * The game's push listener, handed to UOPushHelper.startPush.
 */
public interface PushCallBack {
    void onNotificationMessageClicked(Bundle bundle);
}
