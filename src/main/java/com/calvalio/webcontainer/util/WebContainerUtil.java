package com.calvalio.webcontainer.util;

import android.net.Uri;

import java.util.Map;

public class WebContainerUtil {

    /**
     * The url with each entry of params appended as a query parameter.
     */
    public static String urlAddParams(String url, Map params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Object entry : params.entrySet()) {
            Map.Entry param = (Map.Entry) entry;
            builder.appendQueryParameter(String.valueOf(param.getKey()), String.valueOf(param.getValue()));
        }
        return builder.build().toString();
    }
}
