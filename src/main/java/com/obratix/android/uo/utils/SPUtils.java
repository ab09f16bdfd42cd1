package com.obratix.android.uo.utils;

import android.content.Context;

/**
 * The SDK's settings store; the same store as com.base.commonlib.buvid.SPUtils, so a flag written
 * through either is read through the other.
 */
public class SPUtils {

    public static Object get(Context context, String key, Object defaultValue) {
        return com.base.commonlib.buvid.SPUtils.get(context, key, defaultValue);
    }

    public static void put(Context context, String key, Object value) {
        com.base.commonlib.buvid.SPUtils.put(context, key, value);
    }
}
