package com.base.trackingdata.constants;

import android.content.Context;

/**
 * The application context that the tracking SDK's background work uses; set at init.
 */
public class GlobeContext {
    private static Context globeContext;

    public static void setGlobeContext(Context context) {
        globeContext = context;
    }

    public static Context getGlobeContext() {
        return globeContext;
    }
}
