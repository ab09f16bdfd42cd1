/*
 * Shared base for channel SDKs. It holds the logged-in user and the role data that later calls
 * check, and wraps the game's UserListener so that login success stores mUser and logout clears it
 * before the game hears of either. Anti-addiction answers come from that stored user. Payment is
 * split in two: pay here only validates state, while PayTask creates the server order off the main
 * thread and calls the channel's payOnChannelSdk only on success. Most lifecycle hooks do nothing;
 * onCreate and onResume record the current activity and application in CommonUtils.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;

import com.base.commonlib.device.DeviceUtil;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.CommonUtils;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.widget.CloseAccountDescDialogFragment;

/**
 * The part every channel shares: the logged-in user (mUser, set on login success and cleared on
 * logout), the player's role (curPlayer, set by setUserExtData), order creation before the
 * channel's payment, and plain defaults for what a channel does not do itself.
 */
public abstract class AbsGameSdk implements IGameSdk, ISplashActivityLifecycle {

    /**
     * Code given to listeners when a call needs a login and mUser is null.
     */
    public static final int CODE_NOT_LOGIN = -1;

    /**
     * Null while logged out; getUserToken, checkExtData and the anti-addiction calls all read it.
     */
    public User mUser;
    public UserExtData curPlayer;
    /**
     * Taken from the BSGameInfo singleton at construction, so it is the same object whose fields
     * BSGameInfo.load fills.
     */
    protected BSGameInfo info;
    protected UserListener userListener;
    /**
     * Stored by closeAccountWithUserInfo; the dialog fragment added there receives this SDK and
     * can reach the listener through it.
     */
    public CallbackListener closeAccountListener;

    protected AbsGameSdk() {
        info = BSGameInfo.getInstance();
    }

    /**
     * PayTask sends this token when creating an order.
     */
    public String getUserToken() {
        return mUser == null ? "" : mUser.user_token;
    }

    /**
     * Payments need a logged-in user and the role data.
     */
    protected void checkExtData() throws IllegalStateException {
        // Login is checked before role data, so with neither set the login message is the one
        // thrown.
        if (mUser == null) {
            throw new IllegalStateException("请先登录");
        }
        if (curPlayer == null) {
            throw new IllegalStateException("请先调用setUserExtData设置角色信息");
        }
    }

    /**
     * Starts closing the logged-in account; the listener gets the result at the end of the dialogs.
     */
    public void closeAccountWithUserInfo(Activity activity, CallbackListener listener) {
        closeAccountListener = listener;
        // commitAllowingStateLoss lets the dialog be added even after the activity has saved its
        // state, but the transaction is then lost if the activity is restored.
        FragmentTransaction transaction = activity.getFragmentManager().beginTransaction();
        transaction.add(new CloseAccountDescDialogFragment(this), "CloseAccountDescDialogFragment");
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setUserListener(final UserListener listener) {
        // The wrapper updates mUser before forwarding each event. The given listener is not
        // null-checked, since every event is forwarded to it directly.
        userListener = new UserListener() {
            @Override
            public void onLoginSuccess(User user) {
                mUser = user;
                listener.onLoginSuccess(user);
            }

            @Override
            public void onLoginFailed(ObraTixError error) {
                listener.onLoginFailed(error);
            }

            @Override
            public void onLogout() {
                mUser = null;
                listener.onLogout();
            }
        };
    }

    @Override
    public void setUserExtData(Activity activity, UserExtData extData) {
        // Only stores the role; nothing is sent here, but a later pay fails without it.
        curPlayer = extData;
    }

    @Override
    public void login(Activity activity, int type) {
        // The login type is ignored by default and the one-argument login runs instead.
        login(activity);
    }

    @Override
    public void swichUser(Activity activity) {
        // Switching is logout followed by login, both left to the subclass.
        logout(activity);
        login(activity);
    }

    @Override
    public void destroy(Activity activity) {
    }

    /**
     * The 8-argument pay checks login and role data; the channel then pays.
     */
    @Override
    public void pay(Activity activity, int moneyAmount, String productName, int productCount, String tradeNo,
                    String subject, String extInfo, CallbackListener listener) throws IllegalStateException {
        // Only validation happens here: the exception reaches the caller, and the listener is not
        // called.
        checkExtData();
    }

    /**
     * Succeeds with the account's age and real-name flag when the logged-in account is verified.
     */
    @Override
    public void realNameRegister(Activity activity, CallbackListener listener) {
        // A null user skips this check and reaches antiAddictionQuery, which reports
        // CODE_NOT_LOGIN. A logged-in user with auth_stats 0 gets -11004 here instead.
        if (mUser != null && mUser.auth_stats != 1) {
            listener.onFailed(new ObraTixError(-11004, "没有进行实名认证"));
        } else {
            antiAddictionQuery(activity, listener);
        }
    }

    /**
     * Answers the logged-in account's age and real-name flag (auth_stats, 1 when verified), as the
     * server's login gave them.
     */
    @Override
    public void antiAddictionQuery(Activity activity, CallbackListener listener) {
        if (mUser == null) {
            listener.onFailed(new ObraTixError(CODE_NOT_LOGIN, "请先登录"));
            return;
        }
        // Example: with mUser.age 20 and auth_stats 1, the listener receives age=20 and
        // auth_stats=1.
        Bundle bundle = new Bundle();
        bundle.putInt("age", mUser.age);
        bundle.putInt("auth_stats", mUser.auth_stats);
        listener.onSuccess(bundle);
    }

    @Override
    public int channelid() {
        try {
            // channelId is meta-data text; a null value or non-numeric text both raise
            // NumberFormatException, giving 0.
            return Integer.parseInt(BSGameInfo.getInstance().channelId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public String getUdid(Context context) {
        return DeviceUtil.getInstance(context).getUdid();
    }

    @Override
    public void showPrivacyProtocol(Context context) {
        BSGameProtocolH5Activity.startActivity(context, BSGameProtocolH5Activity.PROTOCOL_FOR_DEV, ProtocolType.PRIVACY_PROTOCOL);
    }

    @Override
    public void showUserProtocol(Context context) {
        BSGameProtocolH5Activity.startActivity(context, BSGameProtocolH5Activity.PROTOCOL_FOR_DEV, ProtocolType.USER_PROTOCOL);
    }

    @Override
    public void showUnregisterAccountProtocol(Context context) {
        BSGameProtocolH5Activity.startActivity(context, BSGameProtocolH5Activity.PROTOCOL_FOR_DEV, ProtocolType.UNREGISTER_ACCOUNT);
    }

    /**
     * Keeps the game's activity and application for what the SDK shows or reads without one at
     * hand (the push authorisation dialog, the web container's info).
     */
    static void holdActivity(Activity activity) {
        // Runs on every onCreate and onResume, so CommonUtils holds the activity most recently
        // created or resumed.
        CommonUtils.setApplication(activity.getApplication());
        CommonUtils.setCurrentActivity(activity);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        holdActivity(activity);
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
        holdActivity(activity);
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public boolean onSplashCreate(Activity activity, Bundle savedInstanceState) {
        // Returns false: by default the channel shows no splash of its own.
        return false;
    }

    @Override
    public void onSplashStart(Activity activity) {
    }

    @Override
    public void onSplashRestart(Activity activity) {
    }

    @Override
    public void onSplashResume(Activity activity) {
    }

    @Override
    public void onSplashPause(Activity activity) {
    }

    @Override
    public void onSplashStop(Activity activity) {
    }

    @Override
    public void onSplashDestroy(Activity activity) {
    }

    @Override
    public void onSplashSaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onSplashConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    @Override
    public void onSplashNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    /**
     * Creates the order on the server (which fills order.bs_trade_no), then has the channel pay it
     * on the main thread; a server error goes to the listener instead.
     */
    public abstract class PayTask extends AsyncTask<Void, Void, ObraTixError> {
        protected Activity activity;
        protected OrderModel order;
        protected CallbackListener listener;

        protected PayTask(Activity activity, OrderModel order, CallbackListener listener) {
            this.activity = activity;
            this.order = order;
            this.listener = listener;
        }

        /**
         * Called from onPostExecute on the main thread, and only when createOrder did not throw.
         */
        protected abstract void payOnChannelSdk();

        /**
         * The create-order event is tracked before the task starts; THREAD_POOL_EXECUTOR runs the
         * task in parallel instead of queuing it behind other AsyncTasks on the default serial
         * executor.
         */
        public void executeCompat() {
            UOTrackUtil.trackPayEvent(TrackConstants.EVENT_CREATEORDER);
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @Override
        protected ObraTixError doInBackground(Void... voids) {
            // Runs off the main thread and reads the token through getUserToken at this moment,
            // not when the task was built.
            try {
                ObraTixProxyApi.createOrder(activity, getUserToken(), order);
                return null;
            } catch (ObraTixProxyApiException e) {
                LogUtils.e("create order failed: " + e.mCode + " " + e.getMessage());
                return new ObraTixError(e.mCode, e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(ObraTixError error) {
            // A null result means the order was created.
            if (error == null) {
                UOTrackUtil.trackPayEvent(TrackConstants.EVENT_CREATEORDERSUCCESS);
                payOnChannelSdk();
            } else {
                UOTrackUtil.trackPayEvent(TrackConstants.EVENT_CREATEORDERFAIL);
                listener.onFailed(error);
            }
        }
    }
}
