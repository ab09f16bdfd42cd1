package com.obratix.android.uo.widget;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that drops a click coming less than MIN_CLICK_DELAY_TIME after the last one it
 * passed on, so a double tap does not send a request twice.
 */
public abstract class CustomClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onCustomClick(v);
        }
    }

    public abstract void onCustomClick(View v);
}
