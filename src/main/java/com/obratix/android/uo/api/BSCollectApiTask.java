package com.obratix.android.uo.api;

import android.app.Activity;

import com.obratix.android.uo.BSGameInfo;

/**
 * Sends the once-per-install "activate" collect report when the SDK starts.
 */
public class BSCollectApiTask {

    public static void init(Activity activity) {
        new BSCollectApi(activity, BSGameInfo.getInstance().serverId, "").activate();
    }
}
