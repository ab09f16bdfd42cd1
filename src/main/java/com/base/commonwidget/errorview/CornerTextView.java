/*
 * Clips a TextView, its background included, to a rounded rectangle; it has only the two-argument
 * constructor used when inflating from XML.
 */
package com.base.commonwidget.errorview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.TextView;

/**
 * A TextView clipped to rounded corners (4dp), whatever its background.
 */
public class CornerTextView extends TextView {

    public CornerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 4dp in pixels: on a screen of density 3 the radius is 12px.
        final float radius = 4 * getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this the outline only shapes the shadow and the corners are not clipped.
        setClipToOutline(true);
    }
}
