package com.obratix.android.uo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView type that the SDK's dialog layouts declare and the dialogs cast to.
 */
public class UOTextView extends TextView {
    public UOTextView(Context context) {
        super(context);
    }

    public UOTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UOTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
