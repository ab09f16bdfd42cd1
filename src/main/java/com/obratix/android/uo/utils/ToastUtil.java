/*
 * Passes the context and text straight to the common-library ToastUtils; ToastUtilsTest shows that
 * an empty text shows no toast there.
 */
package com.obratix.android.uo.utils;

import android.content.Context;

import com.base.commonlib.toast.ToastUtils;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        ToastUtils.showToast(context, text);
    }
}
