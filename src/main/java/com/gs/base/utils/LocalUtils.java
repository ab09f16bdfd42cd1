package com.gs.base.utils;

import android.content.Context;

import java.util.Locale;

public class LocalUtils {

    /**
     * True when the context's configuration is in Chinese (language "zh").
     */
    public static boolean isChinese(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        return locale != null && "zh".equals(locale.getLanguage());
    }
}
