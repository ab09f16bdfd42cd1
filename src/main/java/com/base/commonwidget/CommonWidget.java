/*
 * Shows a single error dialog fragment in an activity and routes its refresh click to a listener
 * supplied by the caller. The click handler is registered in the shared Callback registry before
 * the delegate is validated, replacing any earlier handler. The dialog fragment looks the handler
 * up there at click time.
 */
package com.base.commonwidget;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.text.TextUtils;

import com.base.commonwidget.callback.Callback;
import com.base.commonwidget.callback.OnClickListener;
import com.base.commonwidget.errorview.CommonErrorFragment;
import com.base.commonwidget.errorview.DefaultErrorViewDelegate;
import com.base.commonwidget.errorview.ErrorViewDelegate;

public class CommonWidget {

    /**
     * 显示错误布局
     */
    public static void showErrorView(Activity activity, final OnClickListener onClickListener) {
       // Wraps the listener in the default delegate, which supplies the default layout and button
       // resource names.
       showErrorView(new DefaultErrorViewDelegate(onClickListener,activity));
    }

    public static void showErrorView(final ErrorViewDelegate delegate) {
        Callback.registerCallback(OnClickListener.class, new OnClickListener() {
            @Override
            public void onClick(DialogFragment fragment) {
                // The delegate, and its listener read at click time, may be null.
                if(delegate != null && delegate.refreshCallback() != null) {
                    delegate.refreshCallback().onClick(fragment);
                }
            }
        });
        //targetActivity ,layoutRes 和 refreshButtonRes其中如有任何一个不合法，brake。
        if(delegate == null || delegate.targetActivity() == null
                || TextUtils.isEmpty(delegate.layoutRes())
                || TextUtils.isEmpty(delegate.refreshButtonRes())) {
            return;
        } else {
            try {
                // If a fragment with this tag is already visible, nothing new is shown. A failed
                // lookup is only logged, and a new fragment is then shown anyway.
                Fragment errorFragment = delegate.targetActivity().getFragmentManager().findFragmentByTag("COMMON_ERROR_FRAGMENT");
                if(errorFragment != null && errorFragment.isVisible()) return;
            }catch (Throwable err) {
                err.printStackTrace();
            }
            CommonErrorFragment fragment = CommonErrorFragment.newInstance(delegate.layoutRes(),delegate.refreshButtonRes());
            // This tag must match the lookup above, so that a second call finds the visible
            // dialog.
            fragment.show(delegate.targetActivity().getFragmentManager(),"COMMON_ERROR_FRAGMENT");
        }

    }
    
    
}
