/*
 * Supplies rows for a list of game roles, each row showing role name, server, level and creation
 * time from an AccountUnregisterGameRoleModel. Rows are inflated by resource name through
 * ResourceUtil, and their views are cached in a ViewHolder kept as the row's tag, so recycled rows
 * skip the lookups. A text field is shown only when its value is non-empty, and it is hidden
 * together with its matching point view otherwise. When the time is missing, one more point view
 * is hidden. A list with exactly one item gets a fixed row height.
 */
package com.obratix.android.uo.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gs.base.utils.ResourceUtil;

import java.util.List;

public class AccountUnregisterGameRoleListViewAdapter extends BaseAdapter {
    /**
     * May be null, in which case getCount reports 0 and the list draws no rows.
     */
    private List<AccountUnregisterGameRoleModel> modelList;
    private Context mContext = null;

    public AccountUnregisterGameRoleListViewAdapter(Context context, List<AccountUnregisterGameRoleModel> data) {
        this.mContext = context;
        this.modelList = data;
    }


    @Override
    public int getCount() {
        return modelList != null ? modelList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return modelList != null ? modelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Lookups by resource name happen only for newly inflated rows; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attach set to false gives the row layout params from the
            // parent without attaching it. The height change below relies on those params being
            // non-null.
            convertView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId(mContext, "bsgame_activity_account_unregister_game_role"), parent,
                    false);
            viewHolder.name = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_name"));
            viewHolder.server = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_server"));
            viewHolder.level = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_level"));
            viewHolder.createTime = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_time"));
            viewHolder.namePoint = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_name_point"));
            viewHolder.levelPoint = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_level_point"));
            viewHolder.serverPoint = convertView.findViewById(ResourceUtil.getId(mContext, "bsgame_account_unregister_game_role_server_point"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (modelList != null) {
            ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
            // Only a one-item list sets the height. The 48 dp value becomes pixels by multiplying
            // with the screen density; for example, at density 3.0 the row is 144 px tall.
            if (modelList.size() == 1) {
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                        mContext.getResources().getDisplayMetrics());
                convertView.setLayoutParams(layoutParams);
            }
        }
        AccountUnregisterGameRoleModel model = modelList.get(position);
        if (model != null) {
            // Every branch sets both the visibility and the text, because a recycled row may still
            // hold another role's values.
            if (!TextUtils.isEmpty(model.role_name)) {
                viewHolder.name.setVisibility(View.VISIBLE);
                viewHolder.namePoint.setVisibility(View.VISIBLE);
                viewHolder.name.setText(model.role_name);
            } else {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.namePoint.setVisibility(View.GONE);
                viewHolder.name.setText("");
            }
            if (!TextUtils.isEmpty(model.server_name)) {
                viewHolder.server.setVisibility(View.VISIBLE);
                viewHolder.serverPoint.setVisibility(View.VISIBLE);
                viewHolder.server.setText(model.server_name);
            } else {
                viewHolder.server.setVisibility(View.GONE);
                viewHolder.serverPoint.setVisibility(View.GONE);
                viewHolder.server.setText("");
            }
            if (!TextUtils.isEmpty(model.level)) {
                viewHolder.level.setVisibility(View.VISIBLE);
                viewHolder.levelPoint.setVisibility(View.VISIBLE);
                viewHolder.level.setText(model.level);
            } else {
                viewHolder.level.setVisibility(View.GONE);
                viewHolder.levelPoint.setVisibility(View.GONE);
                viewHolder.level.setText("");
            }
            // With no time, one point view is hidden: the server's if the server is non-empty,
            // else the level's, else the name's. For example, with name "A", an empty server,
            // level "10" and no time, levelPoint is hidden and namePoint stays visible.
            if (!TextUtils.isEmpty(model.time)) {
                viewHolder.createTime.setVisibility(View.VISIBLE);
                viewHolder.createTime.setText(model.time);
            } else {
                viewHolder.createTime.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(model.server_name)) {
                    viewHolder.serverPoint.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(model.level)) {
                    viewHolder.levelPoint.setVisibility(View.GONE);
                } else if (!TextUtils.isEmpty(model.role_name)) {
                    viewHolder.namePoint.setVisibility(View.GONE);
                }
                viewHolder.createTime.setText("");
            }
        }
        return convertView;
    }

    /**
     * Inner non-static class holding the seven views found when the row was inflated.
     */
    public class ViewHolder {
        public TextView name;
        public TextView server;
        public TextView level;
        public TextView createTime;
        public TextView namePoint;
        public TextView levelPoint;
        public TextView serverPoint;
    }
}
