/*
 * Dialog fragment that invites the user to the system notification settings and reports back once
 * it is gone. getRootView and initFragmentView look up the layout and views by resource name.
 * onViewCreated then wires the two buttons and tracks a show event. A click on either button sets
 * isButtonClicked, so the next onResume dismisses the dialog, and onDestroy hands the arguments to
 * the listener.
 */
package com.obratix.android.uo.push;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.widget.BaseDialogFragment;
import com.gs.push.core.PushService;

/**
 * 通知栏权限引导弹窗
 */
public class UOPushAuthFragment extends BaseDialogFragment {
    public static final String TAG = "GSCPushAuthFragment";

    private ImageView imgClose;
    private TextView tvSubmit;
    /**
     * Debounce flag for the settings button: cleared on a click and set again 1000 ms later.
     */
    private boolean settingButtonAvailable = true;
    /**
     * Set by either button and read in onResume, so the dialog closes when the fragment comes back
     * to the foreground after a click.
     */
    private boolean isButtonClicked = false;

    /**
     * Assigned by UOPushHelper.checkPopAuthDialog before show and invoked in onDestroy.
     */
    CallbackListener mCallbackListener;

    public void setCallbackListener(CallbackListener callbackListener) {
        this.mCallbackListener = callbackListener;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceUtil.getLayoutId(getActivity(), "obratix_push_layout_authorization"), container, false);
    }

    @Override
    public void initFragmentView() {
        // Relies on rootView already holding the inflated layout. The ids are found by name, so
        // renaming them in the layout breaks this lookup.
        imgClose = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "img_close"));
        tvSubmit = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "tv_submit"));

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initEvent();
        UOTrackUtil.trackPushEvent("pushNotificationShow");
    }

    /**
     * Needs imgClose and tvSubmit from initFragmentView; if either is null, setOnClickListener
     * throws.
     */
    private void initEvent() {
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                UOTrackUtil.trackPushEvent("pushNotificationClose");
                dismissAllowingStateLoss();
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isButtonClicked = true;
                // A tap within the 1000 ms window only logs. Example: taps at 0 ms and 400 ms open
                // settings once, and a tap at 1200 ms opens them again.
                if (settingButtonAvailable) {
                    settingButtonAvailable = false;//将可用性标志设置为false，防止重复点击
                    // Tracking and the settings screen only run when the push library class is
                    // loadable. The debounce applies either way.
                    if (UOPushHelper.getInstance().checkGSPushCoreLib()){
                        UOTrackUtil.trackPushEvent("pushNotificationSetting");
                        PushService.goToSystemSetting(getActivity());
                    }
                    // new Handler() binds to the click thread's looper, which is the main thread,
                    // so the flag reset runs there.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            settingButtonAvailable = true;
                        }
                    }, 1000);
                } else {
                    LogUtils.i("PUSH::按钮点击太过频繁，拦截");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtils.i("PUSH::PushAuth.onResume");
        if (isButtonClicked) { //为保证当从设置界面打开授权之后自动关闭掉弹窗
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        LogUtils.i("PUSH::PushAuth.onDestroy");
        super.onDestroy();
        LogUtils.i("PUSH::onDestory--");
        // The original arguments go to the listener on every destroy, whether the dialog was
        // closed, submitted or dismissed on resume. A dialog re-created by the framework has no
        // listener, so nobody is told.
        if (mCallbackListener != null) {
            mCallbackListener.onSuccess(getArguments());
        }
    }


}
