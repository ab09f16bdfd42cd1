/*
 * Inflates its layout by resource name, fills the list from roles parsed when the view is created,
 * and then connects the close, back and continue views to one debounced listener. Back and
 * continue each dismiss this fragment and add the previous or next step to the activity's fragment
 * manager. Each new step receives the same AbsGameSdk, so the whole flow works on one user.
 */
package com.obratix.android.uo.widget;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Second unregistration step, after the unregistration protocol was agreed: lists the game roles
 * that the game handed in (mUser.gameRoleJSONString, a JSON array of objects with role_name,
 * server_name, level and time) and goes on to the confirm dialog.
 */
public class CloseAccountRecordDialogFragment extends BaseDialogFragment {
    AbsGameSdk mGameSdk;
    GSImageView titleCloseIV;
    GSImageView titleBackIV;
    UOTextView continueBtn;

    /**
     * This is the constructor the framework uses when it recreates the fragment; it leaves
     * mGameSdk null, so the list stays empty and the steps it opens receive a null sdk.
     */
    public CloseAccountRecordDialogFragment() {

    }

    public CloseAccountRecordDialogFragment(AbsGameSdk gameSdk) {
        mGameSdk = gameSdk;
    }

    @Override
    public View getRootView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are resolved by name through ResourceUtil, so renaming them in the
        // resources also requires changing these strings.
        View view = inflater.inflate(ResourceUtil.getLayoutId(getDialog().getContext(), "bsgame_uo_account_unregister_record"), container, false);
        ListView listView = view.findViewById(ResourceUtil.getId(getDialog().getContext(), "bsgame_account_unregister_record_list"));
        // parseRoles runs once per view creation, so the list reflects the role JSON as it was
        // when the view was built.
        listView.setAdapter(new AccountUnregisterGameRoleListViewAdapter(getActivity(), parseRoles()));
        return view;
    }

    @Override
    public void initFragmentView() {
        // BaseDialogFragment.onCreateView calls this right after getRootView, so rootView is set;
        // an id missing from the layout gives null, and the setOnClickListener calls below then
        // throw.
        titleCloseIV = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_close"));
        titleBackIV = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "iv_bsgame_title_back"));
        continueBtn = rootView.findViewById(ResourceUtil.getId(getDialog().getContext(), "tv_bsgame_account_unregister_record_continue"));
        titleCloseIV.setOnClickListener(clickListener);
        titleBackIV.setOnClickListener(clickListener);
        continueBtn.setOnClickListener(clickListener);
    }

    /**
     * One instance serves all three views, so its 500 ms debounce spans them: any second tap
     * within 500 ms of a tap it passed on is ignored.
     */
    private CustomClickListener clickListener = new CustomClickListener() {
        @Override
        public void onCustomClick(View v) {
            // Matches by id, so the three ids must differ in the layout, or an earlier branch
            // would take a later view's click.
            if (v.getId() == titleCloseIV.getId()) {
                dismiss();
            } else if (v.getId() == titleBackIV.getId()) {
                dismiss();
                show(new CloseAccountDescDialogFragment(mGameSdk), "CloseAccountDescDialogFragment");
            } else if (v.getId() == continueBtn.getId()) {
                dismiss();
                show(new CloseAccounConfirmDialogFragment(mGameSdk), "CloseAccounConfirmDialogFragment");
            }
        }
    };

    /**
     * Adds to the activity's fragment manager, so the new step outlives this dismissed fragment;
     * commitAllowingStateLoss lets the add go through after the state is saved, but the add can
     * then be lost if that state is restored.
     */
    private void show(BaseDialogFragment fragment, String tag) {
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * No sdk or user gives an empty list. JSON that fails to parse is logged; if an entry midway
     * is not an object, the roles parsed before it are kept.
     */
    private List<AccountUnregisterGameRoleModel> parseRoles() {
        List<AccountUnregisterGameRoleModel> roles = new ArrayList<>();
        if (mGameSdk == null || mGameSdk.mUser == null) {
            return roles;
        }
        try {
            JSONArray array = new JSONArray(mGameSdk.mUser.gameRoleJSONString);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AccountUnregisterGameRoleModel model = new AccountUnregisterGameRoleModel();
                // optString gives "" for a missing key and the text form of a number, e.g. level
                // 30 gives "30".
                model.role_name = item.optString("role_name");
                model.server_name = item.optString("server_name");
                model.level = item.optString("level");
                model.time = item.optString("time");
                roles.add(model);
            }
        } catch (Exception e) {
            LogUtils.e("game role json: " + e.getMessage());
        }
        return roles;
    }
}
