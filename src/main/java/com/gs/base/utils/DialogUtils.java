package com.gs.base.utils;

import android.app.Activity;
import android.app.Dialog;

public class DialogUtils {

    /**
     * A non-cancelable progress dialog from the layout cs_layout_loading_dialog; not shown yet.
     */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity, ResourceUtil.getStyleId(activity, "gs_Dialog"));
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "cs_layout_loading_dialog"));
        dialog.setCancelable(false);
        return dialog;
    }
}
