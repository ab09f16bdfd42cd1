/*
 * Supplies the default layout and refresh button resource names, and returns the listener and
 * activity given to the constructor. These names are resolved with getIdentifier in the app
 * package, so a layout and a view id with exactly these names must exist.
 */
package com.base.commonwidget.errorview;

import android.app.Activity;

import com.base.commonwidget.callback.OnClickListener;

public class DefaultErrorViewDelegate implements ErrorViewDelegate{
    private final OnClickListener listener;
    private final Activity activity;

    public DefaultErrorViewDelegate(OnClickListener onClickListener,Activity activity) {
        this.listener = onClickListener;
        this.activity = activity;
    }

    @Override
    public String layoutRes() {
        return "base_common_error";
    }

    @Override
    public String refreshButtonRes() {
        return "tv_common_refresh";
    }

    @Override
    public OnClickListener refreshCallback() {
        return this.listener;
    }

    @Override
    public Activity targetActivity() {
        return this.activity;
    }

}
