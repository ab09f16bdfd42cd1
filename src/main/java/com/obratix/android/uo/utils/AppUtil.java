/*
 * Reads the host app's version name from the package manager's record of the app's own package.
 */
package com.obratix.android.uo.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * The host app's versionName, or "" when it has none.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup gives the same "" as a missing versionName, so callers never get
            // null.
            return "";
        }
    }
}
