package com.base.commonwidget.errorview;

import android.app.Activity;

import com.base.commonwidget.callback.OnClickListener;

/**
 * What the retry dialog shows: the layout and refresh view names, the refresh callback and the
 * activity to show it in.
 */
public interface ErrorViewDelegate {
    String layoutRes();

    String refreshButtonRes();

    OnClickListener refreshCallback();

    Activity targetActivity();
}
