/*
 * Final confirmation step of closing an account, shown as a dialog fragment. It shows a warning
 * text with one span highlighted and wires three controls. Close dismisses the dialog, back
 * returns to CloseAccountRecordDialogFragment, and confirm sends the unregister request through
 * ObraTixProxyHelper with the SDK's user token. On success it opens
 * CloseAccountEndingDialogFragment on the same activity, passing the server's bundle; on failure
 * it shows a toast. The AbsGameSdk comes in through the constructor and is handed on to each
 * dialog this one opens.
 */
package com.obratix.android.uo.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.obratix.android.uo.utils.ToastUtil;

public class CloseAccounConfirmDialogFragment extends BaseDialogFragment {
    GSImageView titleCloseIV;
    GSImageView titleBackIV;
    UOTextView confirmBtn;
    AbsGameSdk mGameSdk;

    /**
     * Used when the framework re-creates the fragment; it leaves mGameSdk null, which the confirm
     * handler deals with by closing.
     */
    public CloseAccounConfirmDialogFragment() {

    }

    public CloseAccounConfirmDialogFragment(AbsGameSdk gameSdk) {
        mGameSdk = gameSdk;
    }


    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the dialog's context, so getDialog must already be non-null when the root view is
        // built.
        View view = inflater.inflate(ResourceUtil.getLayoutId(getDialog().getContext(), "bsgame_uo_account_unregister_confirm"), container, false);
        TextView descTV = view.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "bsgame_string_account_unregister_confirm_text"));
        SpannableString spannableString = new SpannableString("请注意，账号注销仅支持账号所有者操作，非账号本人禁止操作注销\n\n注销完成后，你的游戏数据将无法恢复，请慎重操作");
        // Offsets 38 to 50, end exclusive, index into the string above and colour that span.
        // Editing the text means moving both offsets.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF20AAE2")), 38, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        descTV.setText(spannableString);
        return view;
    }

    @Override
    public void initFragmentView() {
        titleCloseIV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_close"));
        titleBackIV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_back"));
        confirmBtn = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "tv_bsgame_account_unregister_record_abandon"));
        // All three controls share one listener, which tells them apart by view id, so the ids in
        // the layout must be distinct.
        confirmBtn.setOnClickListener(clickListener);
        titleBackIV.setOnClickListener(clickListener);
        titleCloseIV.setOnClickListener(clickListener);
    }

    private CustomClickListener clickListener = new CustomClickListener() {
        @Override
        public void onCustomClick(View v) {
            if (v.getId() == titleCloseIV.getId()) {
                dismiss();
            } else if (v.getId() == titleBackIV.getId()) {
                // This dialog is dismissed and a new record dialog is added with the same SDK.
                // commitAllowingStateLoss lets the add go through even after the activity's state
                // has been saved.
                dismiss();
                CloseAccountRecordDialogFragment recordDialogFragment = new CloseAccountRecordDialogFragment(mGameSdk);
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(recordDialogFragment, "CloseAccountRecordDialogFragment");
                transaction.commitAllowingStateLoss();

            } else if (v.getId() == titleCloseIV.getId()) {
                dismiss();
            } else if (v.getId() == confirmBtn.getId()) {
                // A fragment re-created by the framework has no SDK to apply with, so it closes.
                if (mGameSdk == null) {
                    dismiss();
                    return;
                }
                // The activity is kept here: this dialog may be closed or detached before the
                // server answers, and the ending dialog must still open on the activity.
                final Activity activity = getActivity();
                // The user token is read at click time, not when the dialog was created.
                ObraTixProxyHelper.applyUnregisterAccount(activity, mGameSdk.getUserToken(), new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        try {
                            // Any other exception, such as the activity being destroyed, is only
                            // printed, so the ending dialog may not appear.
                            if (isAdded()) {
                                dismiss();
                            }
                            // The server's bundle goes straight to the ending dialog, which reads
                            // "tips", "voucher_no" and "close_time" from it.
                            CloseAccountEndingDialogFragment endingDialogFragment = new CloseAccountEndingDialogFragment(bundle, mGameSdk);
                            FragmentManager fragmentManager = activity.getFragmentManager();
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.add(endingDialogFragment, "CloseAccountEndingDialogFragment");
                            transaction.commitAllowingStateLoss();
                            LogUtils.i("账号注销成功回调----");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        // On failure this dialog stays open, so the user can confirm again.
                        ToastUtil.showToast(activity, "注销账号失败");
                        LogUtils.i("账号注销失败回调----");
                    }
                });
            }
        }
    };
}
