/*
 * Builds a request signature by joining parameter values in ascending key order, with no keys or
 * separators, then signs that string with the delegate's app key via MPMD5.
 */
package com.base.minilauncher;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MPSignUtils {
    public static String sign(HashMap<String, Object> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        Set<String> keys = params.keySet();
        List<String> sortKeysList = sortParams(keys);
        StringBuilder builder = new StringBuilder();
        // For example, {b=2, a=1} yields "12"; a null value is appended as "null".
        for (String key : sortKeysList) {
            builder.append(params.get(key));
        }
        return MPMD5.sign(builder.toString(), MPLauncher.getInstance().getDelegate().getAppKey());
    }

    public static List<String> sortParams(Set<String> keys) {
        if (keys == null || keys.isEmpty()) {
            return Collections.emptyList();
        }
        List<String> sortList = new ArrayList<>(keys);
        Collections.sort(sortList);
        return sortList;
    }
}
