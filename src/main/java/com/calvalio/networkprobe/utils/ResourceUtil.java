package com.calvalio.networkprobe.utils;

import android.content.Context;

/**
 * Looks up resource IDs by name in the app's own package; 0 when the context is null or no
 * resource of that name and type exists.
 */
public class ResourceUtil {

    private static final int DEFAULT_RES_VALUE = 0;

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStringId(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        if (context != null) {
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        }
        return DEFAULT_RES_VALUE;
    }
}
