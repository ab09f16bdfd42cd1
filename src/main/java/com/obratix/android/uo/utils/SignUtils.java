/*
 * Signs request parameters by joining their values in sorted key order and passing that string,
 * with an appkey, to MD5.sign. addSign copies a name/value list into a map, calls generateSign,
 * then appends the result to the list as a "sign" pair.
 */
package com.obratix.android.uo.utils;

import android.text.TextUtils;

import com.obratix.android.uo.BSGameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class SignUtils {
    /**
     * The five names below are left out of the signed string; matching ignores case, so "Token" or
     * "SIGN" are skipped too.
     */
    private static final String PARAM_SIGN_EXCLUDE_ITEM_NAME = "item_name";
    private static final String PARAM_SIGN_EXCLUDE_ITEM_DESC = "item_desc";
    private static final String PARAM_SIGN_EXCLUDE_FEIGN_SIGN = "feign_sign";
    private static final String PARAM_SIGN_EXCLUDE_TOKEN = "token";
    private static final String PARAM_SIGN_EXCLUDE_SIGN = "sign";

    public static void addSign(List<BasicNameValuePair> params) {
        // A HashMap keeps one value per name, so if the list repeats a name only its last value is
        // signed, while every pair stays in the list.
        Map<String, String> paramsMap = new HashMap<>();
        for (BasicNameValuePair param : params) {
            paramsMap.put(param.getName(), param.getValue());
        }
        String sign = generateSign(paramsMap);
        // The sign pair is added after signing, so it is never part of its own input.
        params.add(new BasicNameValuePair("sign", sign));
    }

    /**
     * 根据参数生成的签名
     *
     * @param params 要生成的签名的参数
     * @return 由参数字符串和appkey生成的签名
     * 注意：包含以下参数的不参与签名：（sign, item_name, item_desc, feign_sign, token）
     */
    public static String generateSign(Map<String, String> params) {
        if (params != null && !params.isEmpty()) {
            String appkey;
            // An "appkey" entry supplies the key and is removed from the caller's map, so it is
            // not signed as a value and the map stays changed after the call.
            if (params.containsKey("appkey")) {
                appkey = params.get("appkey");
                params.remove("appkey");
            } else {
                appkey = BSGameInfo.getInstance().appkey;
                // With no appkey in the map or in BSGameInfo, an empty sign is returned instead of
                // signing.
                if (TextUtils.isEmpty(appkey))
                    return "";
            }
            // Example: {b:"2", a:"1", token:"x"} sorts to a, b, token; token is skipped, giving
            // "12".
            List<String> sortedParamNames = sortParams(params.keySet());
            StringBuilder builder = new StringBuilder();
            for (String name : sortedParamNames) {
                if (name == null || name.equalsIgnoreCase(PARAM_SIGN_EXCLUDE_ITEM_NAME)
                        || name.equalsIgnoreCase(PARAM_SIGN_EXCLUDE_ITEM_DESC)
                        || name.equalsIgnoreCase(PARAM_SIGN_EXCLUDE_FEIGN_SIGN)
                        || name.equalsIgnoreCase(PARAM_SIGN_EXCLUDE_TOKEN)
                        || name.equalsIgnoreCase(PARAM_SIGN_EXCLUDE_SIGN)) {
                    continue;
                }
                // Only values are appended, with no names or separators; null or empty values add
                // nothing.
                if (!TextUtils.isEmpty(params.get(name))) {
                    builder.append(params.get(name));
                }
            }
            return MD5.sign(builder.toString(), appkey);
        }
        return "";
    }

    /**
     * 根据字母大小正序排序参数
     *
     * @param params 要进行排序的参数
     * @return 字母排序后的参数
     */
    private static List<String> sortParams(Set<String> params) {
        if (params != null && !params.isEmpty()) {
            List<String> list = new ArrayList<>(params);
            // Natural String order compares char codes, so uppercase names sort before lowercase
            // ones.
            Collections.sort(list);
            return list;
        }
        return Collections.emptyList();
    }
}
