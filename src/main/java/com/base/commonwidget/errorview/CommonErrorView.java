/*
 * A LinearLayout that inflates a layout, given by resource name, into itself and forwards clicks
 * on one named child to a replaceable listener.
 */
package com.base.commonwidget.errorview;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class CommonErrorView extends LinearLayout implements View.OnClickListener{

    private View commonRefresh;

    private View.OnClickListener refreshClickListener;
    public CommonErrorView(Context context ,String layoutRes,String refreshButtonRes) {
        super(context);
        // Names are resolved at runtime. The refresh id must exist in the inflated layout, because
        // setOnClickListener is called on the view found.
        LayoutInflater.from(context).inflate(getLayoutId(context,layoutRes),this);
        commonRefresh = findViewById(getId(context,refreshButtonRes));
        commonRefresh.setOnClickListener(this);
    }

    private int getLayoutId(Context context, String key) {
        int id = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                // Stays 0 when the context or resources are missing or the layout name is unknown.
                id = resources.getIdentifier(key, "layout", context.getPackageName());
            }
        }
        return id;
    }

    private int getId(Context context, String key) {
        int id = 0;
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                id = resources.getIdentifier(key, "id", context.getPackageName());
            }
        }
        return id;
    }

    /**
     * The listener can be set or replaced at any time after construction.
     */
    public void setRefreshClickListener(OnClickListener onClickListener) {
        this.refreshClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive before a listener is set are ignored.
        if(refreshClickListener != null) {
            refreshClickListener.onClick(view);
        }
    }
}
