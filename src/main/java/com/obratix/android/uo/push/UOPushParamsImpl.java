/*
 * Supplies the push library with its parameters: the application given at construction, the cached
 * buvid, and the user id held by UOPushHelper. It also gives fixed answers for the access key and
 * the three flags.
 */
package com.obratix.android.uo.push;

import android.app.Application;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.ResourceUtil;
import com.gs.push.core.GSPushParams;

public class UOPushParamsImpl implements GSPushParams {
    Application mApplication;

    public UOPushParamsImpl(Application application) {
        this.mApplication = application;
    }

    @Override
    public Application getApplication() {
        return mApplication;
    }

    @Override
    public String getBuvid() {

        return DeviceUtil.getInstance(mApplication).getBuvidV2(ValueType.CACHE);

    }

    @Override
    public String getUserId() {
        // Returns "" and logs when UOPushHelper has no user or the user's id is empty. Otherwise
        // it returns the id last set through setUser.
        String uid;

        if (UOPushHelper.getInstance().getUser() != null && !UOPushHelper.getInstance().getUser().userID.isEmpty()) {
            uid = UOPushHelper.getInstance().getUser().userID;
        } else {
            uid = "";
            LogUtils.i("PUSH::uid=empty");
        }
        return uid;


    }

    @Override
    public String getUserAccessKey() {
        return "";

    }


    /**
     * 是否主动清除推送角标
     */
    @Override
    public boolean isClearReddot() {
        return true;
    }

    /**
     * These flags are constants, so push stays enabled and library logging stays off for every
     * build and user.
     */
    @Override
    public boolean isEnablePush() {
        return true;
    }

    @Override
    public boolean isEnableLog() {
        return false;
    }


    private String getResString(String idName) {
        String value = "";
        try {
            value = mApplication.getResources().getString(ResourceUtil.getStringId(mApplication, idName));
        } catch (Exception e) {
        }
        return value;
    }

}
