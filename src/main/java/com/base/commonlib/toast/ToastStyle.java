/*
 * Immutable holder of the three look settings a toast reads back through its getters; nothing here
 * draws the toast.
 */
package com.base.commonlib.toast;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Background colour, text colour and gravity of a toast.
 */
public class ToastStyle {
    /**
     * Colour ints are ARGB, so 0xCC000000 is black at alpha 204 of 255, about 80% opaque, under
     * white centred text.
     */
    public static final ToastStyle DEFAULT = new ToastStyle(0xCC000000, Color.WHITE, Gravity.CENTER);

    private final int bgColor;
    private final int textColor;
    private final int gravity;

    public ToastStyle(int bgColor, int textColor, int gravity) {
        this.bgColor = bgColor;
        this.textColor = textColor;
        this.gravity = gravity;
    }

    public int getBackgroundColor() {
        return bgColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getGravity() {
        return gravity;
    }
}
