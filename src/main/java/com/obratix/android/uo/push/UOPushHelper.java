/*
 * Lazily created singleton that gates every PushService call behind the static isInitGSPush flag.
 * initPush probes for the push library, registers the parameters and the callback adapter, and
 * sets the flag. startPush needs initPush first: it attaches the caller's listener and starts the
 * service once. checkPopAuthDialog either shows UOPushAuthFragment or calls back at once.
 */
package com.obratix.android.uo.push;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.gs.push.core.PushService;

public class UOPushHelper {


    public static final String CALLBACK_PUSH_AUTHDIALOG = "cb_push_authdialog";

    private static volatile UOPushHelper instance;

    /**
     * Any non-zero value makes checkPopAuthDialog call back at once without a dialog.
     */
    public static int uoPushSetting=0;//非0时不再弹出通知授权弹窗

    private UOPushCallBackImpl pushCallBack;
    /**
     * Only ever set true, inside initPush after the library probe succeeds. Every PushService
     * wrapper here checks it first.
     */
    private static boolean isInitGSPush = false;

    /**
     * Keeps startPush from starting the service twice; a direct call to startPushDefault bypasses
     * this check.
     */
    private boolean isStartDefault = false;





    /**
     * Read by UOPushParamsImpl.getUserId when the push library asks for the user id.
     */
    public User mUser;
    public void setUser(User user ){
        this.mUser = user;
    };

    public User getUser() {
        return this.mUser;
    }


    private UOPushHelper() {
    }

    public static UOPushHelper getInstance() {
        if (instance == null) {
            synchronized (UOPushHelper.class) {
                instance = new UOPushHelper();
            }
        }
        return instance;
    }

    public void initPush(Application application) {
        LogUtils.i("PUSH::initPush--1");
        // The probe runs before PushService is touched, so a build without the library skips
        // initialisation instead of failing on a missing class.
        if (checkGSPushCoreLib()){
            LogUtils.i("PUSH::initPush--2");
            isInitGSPush = true;
            // Reuses the adapter on repeated calls, so a listener attached earlier stays set.
            if (pushCallBack == null) {
                pushCallBack = new UOPushCallBackImpl();
            }
            PushService.initPush(new UOPushParamsImpl(application));
            PushService.setPushCallBack(pushCallBack);

            LogUtils.i("PUSH::initPush--3");
        }
    }

    public void startPush(PushCallBack pushListener) {
        LogUtils.i("PUSH::startPush--1");
        UOTrackUtil.trackPushEvent("startPush1");
        if (checkGSPushCoreLib()){
            UOTrackUtil.trackPushEvent("startPush2");
            LogUtils.i("PUSH::startPush--2");
            if (isInitGSPush){
                LogUtils.i("PUSH::startPush--3");
                // pushCallBack is non-null here because initPush creates it in the same call that
                // sets the flag. Without initPush, the listener is dropped and nothing starts.
                pushCallBack.setCpPushListener( pushListener);

                UOTrackUtil.trackPushEvent("startPush3");
                if (!isStartDefault){
                    startPushDefault();
                    UOTrackUtil.trackPushEvent("startPush4");
                    LogUtils.i("PUSH::startPush--4");
                }

            }
            LogUtils.i("PUSH::startPush--5");
        }
    }

    public void startPushDefault(){
        if (isInitGSPush) {
            isStartDefault = true;
            PushService.startPush();
        }
    }



    public void checkPopAuthDialog(Context context, CallbackListener callback, Bundle bundle) {

        // Every path hands the callback the same bundle: at once when the setting is non-zero,
        // when isNotificationAuth is false, or when there is no activity or fragment manager;
        // otherwise from the fragment's onDestroy.
        if (UOPushHelper.uoPushSetting != 0) {
            callback.onSuccess(bundle);
        } else {
            if (isNotificationAuth(context) && CommonUtils.getCurrentActivity() != null && CommonUtils.getCurrentActivity().getFragmentManager() != null) {
                UOPushAuthFragment fragment = new UOPushAuthFragment();
                fragment.setArguments(bundle);
                fragment.setCallbackListener(callback);
                fragment.show(CommonUtils.getCurrentActivity().getFragmentManager(), UOPushAuthFragment.TAG);
            } else {
                callback.onSuccess(bundle);
            }
        }
    }

    public boolean isNotificationAuth(Context context) {

        // Returns false until initPush succeeds, which makes checkPopAuthDialog skip the dialog.
        if (isInitGSPush) {
            boolean notificationAuth = PushService.isNotificationAuth();
            LogUtils.i("PUSH::isNotificationAuth=" + notificationAuth);
            return notificationAuth;
        } else {
            return false;
        }
    }

    public static void triggerUpdateUserInfo(boolean isLogin) {
        if (isInitGSPush) {
            PushService.triggerUpdateUserInfo(isLogin);
        }
    }

    public static void reportForeground() {
        if (isInitGSPush) {
            PushService.reportForeground();
        }
    }

    public boolean checkGSPushCoreLib() {
        boolean flag = true;
        try {
            // Catching Throwable makes linkage errors count as an absent library, just like
            // ClassNotFoundException.
            Class.forName("com.gs.push.core.PushService");
        } catch (Throwable t) {
            t.printStackTrace();
            flag = false;
        }
        return flag;
    }
}
