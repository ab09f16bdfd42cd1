package com.base.commonlib.buvid;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.base.commonlib.udid.MmcId;
import com.base.commonlib.udid.UsbId;

/**
 * The hardware id: android id, serial, MMC id and USB id joined by "|", each "" when it can't be
 * read ("|||" when none can).
 */
public class HwIdHelper {

    public static String getHwId(Context context) {
        return field(androidId(context)) + "|" + field(serial()) + "|"
                + field(MmcId.getMyMmmcId()) + "|" + field(UsbId.getMyUsbId());
    }

    private static String androidId(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    private static String serial() {
        return Build.SERIAL;
    }

    private static String field(String value) {
        return TextUtils.isEmpty(value) || Build.UNKNOWN.equals(value) ? "" : value.trim();
    }
}
