/*
 * First step of closing an account: a dialog that explains the process and lets the user apply.
 * Its text comes from the layout with the game name filled in. On each resume it is replaced by
 * the server's text, fetched via initUnregisterAccount with the SDK's user token, while a loading
 * view covers it. Applying hands over to the SDK's unregister protocol page and closes this
 * dialog.
 */
package com.obratix.android.uo.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;

public class CloseAccountDescDialogFragment extends BaseDialogFragment {
    /**
     * Null when the fragment was re-created through the no-arg constructor.
     */
    public AbsGameSdk gameSdk;
    GSImageView titleCloseIV;
    GSImageView titleBackIV;
    TextView applyTV;
    TextView descTV;
    RelativeLayout loading;

    public CloseAccountDescDialogFragment() {

    }


    public CloseAccountDescDialogFragment(AbsGameSdk gameSdk) {
        this.gameSdk = gameSdk;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getDialog().getContext(), "bsgame_uo_account_unregister_desc"), container, false);
        descTV = view.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "bsgame_account_unregister_desc"));
        // The placeholder in the layout text is replaced by the app name from BSGameInfo, kept
        // inside the same brackets. Text without the placeholder is left unchanged.
        descTV.setText((descTV.getText().toString()).replace("《{游戏名称}》", "《"+ BSGameInfo.getInstance().appName+"》"));
        loading = view.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "bsgame_account_unregister_desc_loading"));
        return view;

    }

    @Override
    public void onResume() {
        // onResume runs each time the dialog returns to the foreground, so the request is sent
        // again each time.
        super.onResume();
        // A fragment re-created by the framework has no SDK to go on with, so it closes.
        if (gameSdk == null) {
            dismissAllowingStateLoss();
            return;
        }
        ObraTixProxyHelper.initUnregisterAccount(getActivity(), new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The success update is posted through a Handler rather than applied in place. An
                // empty or missing "ret" keeps the current text, and the loading view is hidden
                // either way.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        String text = bundle.getString("ret");
                        if (!TextUtils.isEmpty(text)) {
                            descTV.setText(text);
                        }
                        loading.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onFailed(ObraTixError error) {
                LogUtils.e("init unregister failed");
                loading.setVisibility(View.GONE);
            }
        }, gameSdk.getUserToken());

    }

    @Override
    public void initFragmentView() {
        titleCloseIV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_close"));
        titleBackIV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_back"));
        applyTV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "tc_bsgame_account_unregister_apply"));
        titleCloseIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // INVISIBLE rather than GONE keeps the icon's space in the title while hiding it.
        titleBackIV.setVisibility(View.INVISIBLE);
        applyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = getActivity();
                LogUtils.i("申请注销账号——-" + activity.getLocalClassName());
                // The activity is read before dismiss, so the protocol page opens on it even
                // though this dialog then closes.
                gameSdk.showUnregisterAccountProtocol(activity);
                dismiss();
            }
        });
    }
}
