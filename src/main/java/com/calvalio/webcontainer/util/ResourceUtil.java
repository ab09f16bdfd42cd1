package com.calvalio.webcontainer.util;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package; 0 when there is none.
 */
public class ResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
