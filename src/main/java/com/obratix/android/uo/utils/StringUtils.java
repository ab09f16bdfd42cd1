package com.obratix.android.uo.utils;

import android.content.Context;

public class StringUtils {

    /**
     * The SDK config's switch for the heartbeat client (DC), saved when the config was fetched
     * (ObraTixProxyHelper.getUoSdkConfig); off until then.
     */
    public static boolean needUpdate(Context context) {
        return context != null && (boolean) SPUtils.get(context, KEY_DC_SWITCH, false);
    }

    public static final String KEY_DC_SWITCH = "uo_dc_switch";
}
