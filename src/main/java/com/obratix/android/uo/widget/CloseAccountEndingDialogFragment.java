/*
 * Last step of closing an account: shows a warning, and on confirm reports the closed account to
 * the game and resets the local register state. The warning text is the bundle's "tips", or a
 * string resource when that is missing. Confirm dismisses the dialog and builds JSON from
 * "voucher_no" and "close_time" with "enabled" set to true. It stores that JSON as "data" in the
 * same bundle, passes the bundle to closeAccountListener, and then calls cleanLocalData.
 */
package com.obratix.android.uo.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CloseAccountEndingDialogFragment extends BaseDialogFragment {
    Bundle mBundle;
    public AbsGameSdk mGameSdk;
    UOTextView confirmBtn;
    TextView descTV;
    String tips;
    public CloseAccountEndingDialogFragment() {

    }


    public CloseAccountEndingDialogFragment(Bundle bundle, AbsGameSdk gameSdk) {
        mBundle = bundle;
        mGameSdk = gameSdk;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtil.getLayoutId(getDialog().getContext(), "bsgame_uo_account_unregister_ending"), container, false);

        return view;
    }

    @Override
    public void initFragmentView() {

        descTV = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "bsgame_account_unregister_ending_warning"));
        confirmBtn = rootView.findViewById(com.gs.base.utils.ResourceUtil.getId(getDialog().getContext(), "bsgame_account_unregister_ending_continue"));
        confirmBtn.setOnClickListener(clickListener);

        // The bundle's tips are used only when the bundle exists and the value is non-null and
        // non-empty; a "" value falls back to the resource string.
        if (mBundle != null && mBundle.getString("tips") != null && !mBundle.getString("tips").equals("")) {
            tips = mBundle.getString("tips");
        } else {
            tips = getString(ResourceUtil.getStringId(getActivity(), "bsgame_account_unregister_ending_warning"));
        }
        descTV.setText(tips);
    }

    private CustomClickListener clickListener = new CustomClickListener() {
        @Override
        public void onCustomClick(View v) {

            if (v.getId() == confirmBtn.getId()) {
                dismissAllowingStateLoss();
                // A fragment re-created by the framework has neither the bundle nor the SDK: the
                // local state is still reset, but there is no listener left to tell.
                if (mBundle == null) {
                    mBundle = new Bundle();
                }
                String voucher_no = mBundle.getString("voucher_no");
                // getLong returns 0 for a missing key. With an empty bundle, voucher_no is null,
                // and org.json's put drops a key whose value is null, so the JSON is
                // {"close_time":0,"enabled":true}.
                long close_time = mBundle.getLong("close_time");
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("voucher_no", voucher_no);
                    jsonObject.put("close_time", close_time);
                    jsonObject.put("enabled", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String jsonObjectStr = jsonObject.toString();
                LogUtils.i("jsonObjectStr:" + jsonObjectStr);
                // The listener receives the original bundle, with the server's keys still in it,
                // plus the added "data" key.
                mBundle.putString("data", jsonObjectStr);
                if (mGameSdk != null && mGameSdk.closeAccountListener != null) {
                    mGameSdk.closeAccountListener.onSuccess(mBundle);
                }
                // The reset runs after the listener is notified, and it runs even when there is no
                // SDK or listener.
                cleanLocalData();

            }

        }
    };

    private void cleanLocalData() {
        CloudStorageUtil.getInstance().resetRegisterState();
    }
}
