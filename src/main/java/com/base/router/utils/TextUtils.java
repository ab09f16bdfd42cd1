package com.base.router.utils;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class TextUtils {

    /**
     * Query parameters of the uri by name, decoded; the first value wins for a repeated name.
     */
    public static Map<String, String> splitQueryParameters(Uri uri) {
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            params.put(name, uri.getQueryParameter(name));
        }
        return params;
    }
}
