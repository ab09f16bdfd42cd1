/*
 * Wraps a channel implementation (gameSdk) and forwards the game's init, login, pay, lifecycle and
 * splash calls to it, adding event tracking, server reports through BSCollectApi and a privacy and
 * user-agreement gate. init sets up crash reporting, remote config and device info, then on the UI
 * thread fetches the protocol config. From that config it either continues init at once or opens a
 * protocol H5 page, whose answer comes back through update, because this object observes
 * ProtocolObserver. Login takes the same gate, but fetches the config only when a login-success
 * callback has flagged an account switch. Shared state: mContext (the activity seen last),
 * isForeground, mModel, h5Flag and retryCount. Preferences written in update and in the login
 * wrapper decide what the next init or login does.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.data.sdk.domain.model.DataParamsModel;
import com.base.apm.Skynet;
import com.base.apm.jcrash.JCrashPlugin;
import com.base.commonlib.buvid.SPUtils;
import com.base.commonlib.config.AttriConfigHelper;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;
import com.base.commonwidget.CommonWidget;
import com.base.commonwidget.callback.OnClickListener;
import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.obratix.android.dc.DataCollect;
import com.obratix.android.dc.ExitCallbackListener;
import com.obratix.android.uo.api.BSCollectApi;
import com.obratix.android.uo.api.BSCollectApiTask;
import com.obratix.android.uo.api.BSPrivacyProtocolTask;
import com.obratix.android.uo.api.BSUploadDeviceInfoTask;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.ProtocolCallback;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.ProtocolResponse;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.utils.AppUtil;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.StringUtils;
import com.obratix.android.uo.utils.ToastUtil;
import com.obratix.android.uo.utils.UOTrackUtil;
import com.obratix.android.uo.view.BSGameProtocolH5Activity;
import com.obratix.android.uo.view.CustomDialog;
import com.obratix.android.uo.widget.CloseAccountRecordDialogFragment;
import com.gs.cloudstorage.GSCloudStorage;
import com.calvalio.networkprobe.GscNetworkProbeHelper;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.view.NetworkProbeActivity;
import com.http.lib.HttpClientUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Abstract with a protected constructor, so it is used through a subclass that hands over the
 * channel implementation. As an Observer it receives protocol page results in update once init has
 * registered it with ProtocolObserver.
 */
public abstract class GameSdkProxyCommonImp implements IGameSdk, ISplashActivityLifecycle, Observer {

    private static final String TAG = "GameSdkProxyCommonImp";
    /**
     * These values go to figureShowProtocol and into the protocol page intent as
     * protocol_toast_type. In update, 3 is matched by equality before the bit tests, while 1 and 2
     * are matched as the 0x01 and 0x02 bits.
     */
    public static final int PROTOCOL_TOAST_TYPE_INIT = 1;
    public static final int PROTOCOL_TOAST_TYPE_LOGIN = 2;
    public static final int PROTOCOL_TOAST_TYPE_UNGISTER = 3;

    /**
     * UO渠道外的实现
     */
    protected AbsGameSdk gameSdk;

    /**
     * Page choice for the init branch of figureShowProtocol. It is reset to 0 at the start of
     * every call and read only there.
     */
    private int h5Flag = 0;

    private boolean switchUser = false;

    /**
     * Counts taps on the retry button shown when no protocol model could be fetched. The init and
     * login branches share it and nothing here resets it, so three retries in total use up the
     * retry view for the rest of the process.
     */
    private int retryCount = 0;

    /**
     * Most forwarding methods dereference gameSdk directly. Only channelid and the tracking
     * delegate's getUid check it for null.
     */
    protected GameSdkProxyCommonImp(AbsGameSdk gameSdk) {
        this.gameSdk = gameSdk;
    }

    /**
     * 设置sdk调试模式
     */
    public void setDebuggable(boolean isDebuggable) {
        // Both flags are global, so the setting reaches every user of the game info and of
        // LogUtils, not just this object.
        BSGameInfo.getInstance().debug = isDebuggable;
        LogUtils.DEBUG = isDebuggable;
    }

    /**
     * True between onResume and onPause. The error-dialog branches in pay and login check it, so a
     * dialog appears only while the activity is in front. They also clear it while the dialog is
     * open, so a second failure in that window goes straight to the listener, and confirming sets
     * it back to true. It starts false, so failures before the first onResume never show a dialog.
     */
    boolean isForeground = false;

    @Override
    public void init(final Activity c, final CallbackListener listener) {
        // The HTTP client is set up first, because the config fetch and the protocol task below
        // both send requests. mAct keeps this activity for initCloudStorage.
        HttpClientUtils.getInstance().init(c);
        AbsGameSdk.holdActivity(c);
        mAct = c;

        // Crash reporting is set up before the other SDK pieces. Any failure inside is caught and
        // logged, so init goes on either way.
        initSkynet(c);

        LogUtils.d(TAG, "开始获取动态配置回调");
        // The config arrives asynchronously. Its callback only refreshes tracking with
        // Track.update, so the rest of init does not wait for it.
        AttriConfigHelper.getConfig(c,"https://api.gamesdk.example", "1", BSGameInfo.getInstance().appId, "3.2.0", new AttriConfigHelper.OnCompletionListener() {
            @Override
            public void onComplete() {
                LogUtils.i(TAG, "获取动态配置回调");
                Track.getInstance().update();
            }
        });
        DeviceUtil.getInstance(c);
        LogUtils.e("init");
        // mContext and mListener are assigned in the same UI-thread run that starts the protocol
        // flow. doInitAfterProtocol later hands mListener to gameSdk.init, so the listener must be
        // stored before any path can reach it.
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext = c;
                mListener = listener;
                figureShowProtocol(c, PROTOCOL_TOAST_TYPE_INIT);
                ProtocolObserver.getInstance().addObserver(GameSdkProxyCommonImp.this);
            }
        });
        // Runs directly rather than in the runnable above, so cloud storage is set up before the
        // protocol decision is made.
        initCloudStorage(mAct);
    }

    private void initSkynet(Activity activity) {
            // Any exception from the builder, plugin install or start is caught here. A
            // crash-reporting failure only produces a log line and never reaches the caller of
            // init.
            try {
                if (activity != null && activity.getApplication() != null) {       //确保Activity实例和应用实例不为空。
                    LogUtils.i("初始化Skynet");
                    //1. 创建 JCrash 插件
                    JCrashPlugin jCrashPlugin = new JCrashPlugin();

                    //2. 使用 applicationContext 对 Skynet Builder 进行初始化
                    Skynet.Builder builder = new Skynet.Builder(activity.getApplication());
                    //3. 安装插件
                    builder.plugin(jCrashPlugin);

                    //4. 生成 Skynet 的配置对象
                    Skynet skynet = builder.build();

                    //5. Skynet要先于门面使用初始化，才可使用门面访问
                    Skynet.init(skynet);

                    //6. 开启插件
                    Skynet.with().startAllPlugins();
                } else {
                    LogUtils.e("Activity为空，不初始化Skynet");
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e("初始化Skynet失败！");
            }
    }

    /**
     * Called twice in a normal session: with an empty uid once init is past the protocol gate, and
     * with the user id after each login success. The device id is read with ValueType.CACHE.
     */
    private void requestConfigForNetworkProbe(Context context, String uid) {
        LogUtils.i("appId:" + BSGameInfo.getInstance().appId);
        GscNetworkProbeHelper.requestConfig(context, Arrays.asList("https://api.gamesdk.example/sdk-hot-deploy"), BSGameInfo.getInstance().appId, uid, DeviceUtil.getInstance(context).getDeviceId(ValueType.CACHE));
    }

    /**
     * Public, so it can be called again with another activity. It passes the app id, the version
     * name read from the package and the channel id.
     */
    public void initCloudStorage(Activity activity) {
        CloudStorageUtil.init(activity, BSGameInfo.getInstance().appId, AppUtil.getAppVersionName(activity),BSGameInfo.getInstance().channelId);
    }

    @Override
    public void login(final Activity c) {
        mContext = c;
        // Does not call gameSdk.login directly. figureShowProtocol decides whether a protocol page
        // must come first, and the channel login then starts from there or from update.
        figureShowProtocol(c, PROTOCOL_TOAST_TYPE_LOGIN);
    }

    @Override
    public void login(final Activity c, final int loginChannel) {
        mContext = c;
        LogUtils.e("login(Activity)");
        figureShowProtocol(c, PROTOCOL_TOAST_TYPE_LOGIN);
    }

    @Override
    public void swichUser(final Activity c) {
        mContext = c;
        LogUtils.e("switchUser(Activity)");
        // Forwarded on the UI thread, because the channel may open UI. The method returns before
        // the switch happens.
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.swichUser(c);
            }
        });
    }

    @Override
    public boolean isLogin(Activity c) {
        LogUtils.e("isLogin(Activity)");
        // Called on the caller's thread, unlike the UI-opening calls, because it returns a value.
        return gameSdk.isLogin(c);
    }

    /**
     * 获取渠道 ID
     */
    @Override
    public int channelid() {
        LogUtils.e("channelId");
        // Returns 0 when there is no channel implementation.
        return gameSdk == null ? 0 : gameSdk.channelid();
    }

    @Override
    public void singleGamePay(final Activity c, final String productId, final CallbackListener listener) {

        LogUtils.e("singleGamePay");

        //提前上传一次设备信息
        BSUploadDeviceInfoTask bsUploadDeviceInfoTask = new BSUploadDeviceInfoTask(c);
        // The device info upload is started first and not waited for, so the pay flow below runs
        // alongside it.
        bsUploadDeviceInfoTask.execute();

        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Wraps the caller's listener. Every result is tracked, passed to the caller and
                // then reported through BSCollectApi, in that order.
                CallbackListener singleGamePayCallback = new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {

                        LogUtils.e("singleGamePay.onSuccess(Bundle)");

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("productId", productId);

                        UOTrackUtil.trackPayEvent("singlePaySuccess", dataMap);

                        listener.onSuccess(bundle);

                        // The report runs after the caller has been told. It reads
                        // gameSdk.curPlayer and gameSdk.mUser, so a player and a user must both be
                        // set by this point.
                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.singlepay(1, gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, productId, "", 0);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {
                        LogUtils.e("singleGamePay.onFailed(ObraTixError)");

                        // Only this one error code gets a dialog here, and only while in the
                        // foreground. The caller then receives payCancelled instead of the
                        // original error, and only after the user confirms. Any other code, or a
                        // background failure, passes the error through at once.
                        if (error.getErrorCode() == 500015 && isForeground) {
                            isForeground = false;
                            new CustomDialog(c)
                                    .setContent(error.getErrorMessage())
                                    .setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                        @Override
                                        public void doConfirm() {
                                            listener.onFailed(ObraTixErrorCode.payCancelled());
                                            isForeground = true;
                                        }
                                    })
                                    .show();
                        } else {
                            listener.onFailed(error);
                        }

                        // Tracking and the report run straight after the dialog is shown, without
                        // waiting for the user to confirm it. So they run for every failure,
                        // whichever branch was taken above.
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("productId", productId);
                        dataMap.put("code", String.valueOf(error.getErrorCode()));
                        dataMap.put("msg", error.getErrorMessage());

                        UOTrackUtil.trackPayEvent("singlePayFail", dataMap);

                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.singlepay(1, gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, productId, "", error);
                    }
                };

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("productId", productId);

                // singlePayStart is tracked on the UI thread just before the channel is called.
                // The success and failure events come later from the wrapped callback.
                UOTrackUtil.trackPayEvent("singlePayStart", dataMap);

                gameSdk.singleGamePay(c, productId, singleGamePayCallback);
            }
        });
    }

    @Override
    public void queryHistoryOrders(final Activity activity, final int query_period, final int max_results, final String nextPageToken, final OrderListCallbackListener callbackListener) {
        // The whole query, including building the wrapper, runs on the UI thread. The method
        // itself returns at once.
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                OrderListCallbackListener orderListCallbackListener = new OrderListCallbackListener() {
                    @Override
                    public void onSuccess(List<HistoryOrderModel> order, boolean nextPage, String nextPageToken) {

                        LogUtils.e("singleGamePay.onSuccess(ObraTixError)");
                        // Inside this callback, nextPageToken is the parameter of onSuccess and
                        // hides the method's own argument. So the caller and the report both get
                        // the token returned by the channel, not the one that was sent.
                        callbackListener.onSuccess(order, nextPage, nextPageToken);

                        BSCollectApi bsCollectApi = new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.queryHistory(0, gameSdk.mUser.userID, nextPageToken, "");
                    }

                    @Override
                    public void onFailed(ObraTixError error) {

                        LogUtils.e("singleGamePay.onFailed(ObraTixError) code = " + error.getErrorCode());
                        callbackListener.onFailed(error);

                        BSCollectApi bsCollectApi = new BSCollectApi(activity, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        // The failure report passes an empty token and the error in place of the
                        // token used on success.
                        bsCollectApi.queryHistory(1, gameSdk.mUser.userID, "", error);
                    }
                };

                gameSdk.queryHistoryOrders(activity, query_period, max_results, nextPageToken, orderListCallbackListener);
            }
        });
    }

    @Deprecated
    @Override
    public void pay(final Activity c, final int moneyAmount, final String productName, final int productCount, final String tradeNo, final String subject, final String extInfo, final CallbackListener listener) {

        //提前上传一次设备信息
        BSUploadDeviceInfoTask bsUploadDeviceInfoTask = new BSUploadDeviceInfoTask(c);
        // Same pre-pay device info upload as in the other pay methods, started and not waited for.
        bsUploadDeviceInfoTask.execute();

        // This path tracks payStart twice: once here with no data, and again on the UI thread with
        // the trade number.
        UOTrackUtil.trackPayEvent("payStart");

        LogUtils.e("old_pay");

        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                CallbackListener payCallback = new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {

                        LogUtils.e("pay.onSuccess(Bundle)");

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("tradeNo", tradeNo);
                        UOTrackUtil.trackPayEvent("paySuccess", dataMap);

                        listener.onSuccess(bundle);

                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        // Amounts and counts are turned into strings by concatenation, for example
                        // moneyAmount 600 becomes "600".
                        bsCollectApi.pay(0, moneyAmount + "", gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, productCount + "", tradeNo, subject, 0);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {

                        LogUtils.e("pay.onFailed(ObraTixError) code = " + error.getErrorCode());

                        // Either of two error codes gets the confirm dialog while in the
                        // foreground, and the caller then receives payCancelled after confirming.
                        // Everything else, including the same codes in the background, passes
                        // through unchanged.
                        if (isForeground) {
                            if (error.getErrorCode() == 500015 || error.getErrorCode() == 510002) {
                                isForeground = false;
                                new CustomDialog(c)
                                        .setContent(error.getErrorMessage())
                                        .setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                            @Override
                                            public void doConfirm() {
                                                listener.onFailed(ObraTixErrorCode.payCancelled());
                                                isForeground = true;
                                            }
                                        })
                                        .show();
                            } else {
                                listener.onFailed(error);
                            }
                        } else {
                            listener.onFailed(error);
                        }

                        // Tracked and reported for every failure, without waiting for a dialog to
                        // be confirmed.
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("tradeNo", tradeNo);
                        dataMap.put("code", String.valueOf(error.getErrorCode()));
                        dataMap.put("msg", error.getErrorMessage());

                        UOTrackUtil.trackPayEvent("payFail", dataMap);

                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.pay(1, moneyAmount + "", gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, productCount + "", tradeNo, subject, error);
                    }
                };

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("tradeNo", tradeNo);

                UOTrackUtil.trackPayEvent("payStart", dataMap);

                gameSdk.pay(c, moneyAmount, productName, productCount, tradeNo, subject, extInfo, payCallback);
            }
        });
    }

    @Override
    public void pay(final Activity c, final OrderInfo orderModel, final CallbackListener listener)
            throws IllegalStateException {

        //提前上传一次设备信息
        BSUploadDeviceInfoTask bsUploadDeviceInfoTask = new BSUploadDeviceInfoTask(c);
        // The OrderInfo variant starts with the same device info upload and does not wait for it.
        bsUploadDeviceInfoTask.execute();

        LogUtils.e("new_pay");

        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Same wrapping as in the older pay, but every field (tradeNo, moneyAmount,
                // productCount, subject) is read from orderModel.
                CallbackListener payCallback = new CallbackListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {

                        LogUtils.e("pay.onSuccess(Bundle)");

                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("tradeNo", orderModel.tradeNo);
                        UOTrackUtil.trackPayEvent("paySuccess", dataMap);

                        listener.onSuccess(bundle);

                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.pay(0, orderModel.moneyAmount + "", gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, orderModel.productCount + "", orderModel.tradeNo, orderModel.subject, 0);
                    }

                    @Override
                    public void onFailed(ObraTixError error) {

                        LogUtils.e("pay.onFailed(ObraTixError) code = " + error.getErrorCode());
                        // Equivalent to the nested test in the older pay: isForeground and either
                        // error code. For example, code 510002 in the background goes straight to
                        // the listener.
                        if ((error.getErrorCode() == 500015 && isForeground) || (error.getErrorCode() == 510002 && isForeground)) {
                            isForeground = false;
                            new CustomDialog(c)
                                    .setContent(error.getErrorMessage())
                                    .setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                        @Override
                                        public void doConfirm() {
                                            listener.onFailed(ObraTixErrorCode.payCancelled());
                                            isForeground = true;
                                        }
                                    })
                                    .show();
                        } else {
                            listener.onFailed(error);
                        }

                        // Tracked and reported for every failure, right after any dialog is shown,
                        // without waiting for it to be confirmed.
                        Map<String, String> dataMap = new HashMap<>();
                        dataMap.put("tradeNo", orderModel.tradeNo);
                        dataMap.put("code", String.valueOf(error.getErrorCode()));
                        dataMap.put("msg", error.getErrorMessage());

                        UOTrackUtil.trackPayEvent("payFail", dataMap);

                        BSCollectApi bsCollectApi = new BSCollectApi(c, gameSdk.curPlayer.serverInfo.id, gameSdk.mUser.userID);
                        bsCollectApi.pay(1, orderModel.moneyAmount + "", gameSdk.mUser.userID, gameSdk.curPlayer.roleInfo.name, orderModel.productCount + "", orderModel.tradeNo, orderModel.subject, error);
                    }
                };

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("tradeNo", orderModel.tradeNo);

                UOTrackUtil.trackPayEvent("payStart", dataMap);

                // The channel gets the wrapped callback. The caller's listener is only ever
                // reached through it.
                gameSdk.pay(c, orderModel, payCallback);
            }
        });
    }

    private UserListener userListener;

    /**
     * 上传用户数据
     */
    @Override
    public void setUserExtData(Activity c, UserExtData extData) {
        // The data is forwarded before anything else, even when it is null or incomplete. The
        // checks below only limit logging and reporting.
        gameSdk.setUserExtData(c, extData);
        if (null != extData) {
            LogUtils.e("setUserExtData:" + extData.dataType);
        } else {
            LogUtils.e("setUserExtData:null");
        }
        // isComplete guards the reads of roleInfo and serverInfo below. Incomplete data is
        // forwarded but never reported.
        if (null != extData && extData.isComplete()) {
            LogUtils.e("setUserExtData.0");
            LogUtils.e("isComplete", (extData.roleInfo.name + "serverName:" + extData.serverInfo.name + " cp_name:" + extData.serverInfo.cp_name + " id:" + extData.serverInfo.id + " cp_id:" + extData.serverInfo.cp_id));

            // Reports need a logged-in user for the uid. Without one, only the log line below is
            // written.
            if (gameSdk.mUser != null) {
                LogUtils.e("setUserExtData.1");
                if (extData.dataType == UserExtData.Type.EnterServer) {
                    LogUtils.e("setUserExtData.2");
                    // For the app id checked here, data collection is initialized and started at
                    // server entry. onLoginSuccess skips its own init for that id, while other app
                    // ids were initialized at login and are only started here.
                    if (StringUtils.needUpdate(c)) {
                        if (BSGameInfo.getInstance().appId.equals("7289")) {
                            c.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    DataParamsModel params = new DataParamsModel();
                                    params.setUid(gameSdk.mUser.userID);
                                    params.setServer_id(BSGameInfo.getInstance().serverId);
                                    params.setApp_id(BSGameInfo.getInstance().appId);
                                    params.setMerchant_id("1");
                                    params.setAge(String.valueOf(gameSdk.mUser.age));

                                    // When data collection signals an exit, the player is logged
                                    // out through this class, so tracking and the channel logout
                                    // both run.
                                    DataCollect.getInstance().dCInitV2(c, params, BSGameInfo.getInstance().appkey, new ExitCallbackListener() {
                                        @Override
                                        public void onExit() {
                                            logout(c);
                                        }
                                    });
                                    // 启动心跳
                                    LogUtils.e("setUserExtData.开启心跳");
                                    // Started in the same UI-thread run, right after dCInitV2, so
                                    // start always follows init on this path.
                                    DataCollect.getInstance().start(c);
                                }
                            });
                        } else {
                            // 启动心跳
                            LogUtils.e("setUserExtData.3");
                            DataCollect.getInstance().start(c);
                        }
                    }

                    // The server-entry report is sent whether or not the needUpdate check above
                    // passed.
                    BSCollectApi bsCollectApi = new BSCollectApi(c, extData.serverInfo.id, gameSdk.mUser.userID);
                    bsCollectApi.notify("", extData.serverInfo.name, String.valueOf(extData.roleInfo.id), extData.roleInfo.name);
                } else if (extData.dataType == UserExtData.Type.CreateRole) {
                    LogUtils.e("setUserExtData.4");

                    BSCollectApi bsCollectApi = new BSCollectApi(c, extData.serverInfo.id, gameSdk.mUser.userID);
                    bsCollectApi.createRole(gameSdk.mUser.userID, extData.serverInfo.id, String.valueOf(extData.roleInfo.id), extData.roleInfo.name);
                }
            } else {
                LogUtils.e("setUserExtData.5");
            }
        }
        // The web container gets every value, including null and incomplete data.
        BSWebContainer.getInstance().setUserExtData(extData);
    }

    @Override
    public void logout(final Activity c) {

        LogUtils.e("logout(Activity)");

        UOTrackUtil.trackLoginEvent("logout");

        mContext = c;

        // 更新了才用集成DC
        if (StringUtils.needUpdate(c)) {
            // Data collection is torn down before the channel logout is posted, and only when
            // StringUtils.needUpdate allows it.
            DataCollect.getInstance().appDestroy(c);
        }


        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The channel logout runs later on the UI thread, so resetRegisterState below can
                // run before it.
                gameSdk.logout(c);
            }
        });
        CloudStorageUtil.getInstance().resetRegisterState();
    }

    @Override
    public void exit(final Activity c, final ExiterListener listener) {
        LogUtils.e("exit(Activity,Exiterlistener)");
        mContext = c;
        // Forwarded on the UI thread, so the channel's exit UI runs there and the ExiterListener
        // is answered from the channel.
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.exit(c, listener);
            }
        });
    }

    @Override
    public void destroy(final Activity c) {
        LogUtils.e("destory(Activity)");
        // Called on the caller's thread, not posted like exit.
        gameSdk.destroy(c);
    }


    @Override
    public void antiAddictionQuery(final Activity c, final CallbackListener listener) {
        LogUtils.e("antiAddictionQuery(Activity,CallbackListener)");
        // Forwarded on the UI thread with the caller's listener unwrapped, so no tracking or
        // report is added.
        c.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameSdk.antiAddictionQuery(c, listener);
            }
        });
    }

    @Override
    public void realNameRegister(final Activity c, final CallbackListener listener) {
        LogUtils.e("realNameRegister(Activity,CallbackListener)");
        // Forwarded on the UI thread with the caller's listener unwrapped, like the query above.
        c.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                gameSdk.realNameRegister(c, listener);
            }
        });
    }

    @Override
    public void setUserListener(final UserListener listener) {
        LogUtils.e("setUserListener(UserListener)");
        userListener = listener;

        // The channel only ever sees this wrapper. Each callback adds tracking, reports,
        // preference updates or data-collection steps around the call to the caller's listener.
        UserListener wrappedListener = new UserListener() {

            @Override
            public void onLogout() {

                UOTrackUtil.trackLoginEvent("logout");

                // The caller hears of the logout before data collection is stopped. Both the check
                // and stop use mContext, the activity seen most recently.
                listener.onLogout();

                // 更新了才用集成DC
                if (StringUtils.needUpdate(mContext)) {
                    DataCollect.getInstance().stop(mContext);
                }
            }

            @Override
            public void onLoginSuccess(final User user) {

                // A static counter on the upload task, raised once per login success.
                BSUploadDeviceInfoTask.BD_INFO_CALL_TIME++;

                // Data-collection init and the login report both sit under this check, so neither
                // happens when StringUtils.needUpdate is false.
                if (StringUtils.needUpdate(mContext)) {
                    // 更新了才用集成DC
                    if (!BSGameInfo.getInstance().appId.equals("7289")) {
                        LogUtils.e("onLoginSuccess.1");
                        // Data-collection init is posted to the UI thread, so it can run after the
                        // listener below has already been told of the login.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("onLoginSuccess.开启心跳");
                                DataParamsModel params = new DataParamsModel();
                                params.setUid(user.userID);
                                params.setServer_id(BSGameInfo.getInstance().serverId);
                                params.setApp_id(BSGameInfo.getInstance().appId);
                                params.setMerchant_id("1");
                                params.setAge(String.valueOf(user.age));

                                DataCollect.getInstance().dCInitV2(mContext, params, BSGameInfo.getInstance().appkey, new ExitCallbackListener() {
                                    @Override
                                    public void onExit() {
                                        GameSdkProxyCommonImp.this.logout(mContext);
                                    }
                                });
                            }
                        });
                    }
                    LogUtils.e("onLoginSuccess(User)");

                    // The success report is sent only under needUpdate and when an activity is
                    // known. The failure report below is not gated by needUpdate.
                    if (mContext != null) {
                        BSCollectApi bsCollectApi = new BSCollectApi(mContext, "", user.userID);
                        bsCollectApi.login(0, user.channelUID, 0);
                    }
                }

                // Compares the stored uid with the new one. The same uid clears
                // protocol_switch_account. A different uid sets it and is_new_user, so the next
                // login fetches the protocol and the next init treats the player as new. For
                // example, stored "a" and new "b" sets both flags to true. If either uid is empty,
                // neither flag changes.
                String uid = (String) SPUtils.get(mContext, "user_account_uid", "");
                String newUid = user.userID;
                if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(newUid)) {
                    if (TextUtils.equals(uid, newUid)) {//同一账号
                        SPUtils.put(mContext, "protocol_switch_account", false);
                    } else {//换号登陆
                        SPUtils.put(mContext, "protocol_switch_account", true);
                        SPUtils.put(mContext, "is_new_user", true);
                    }
                }
                // The new uid is stored after the comparison, so the next login compares against
                // this one.
                SPUtils.put(mContext, "user_account_uid", newUid);

                // Tracking learns the uid before loginSuccess is tracked and before the caller is
                // told.
                Track.getInstance().trackLogin(newUid);

                UOTrackUtil.trackLoginEvent("loginSuccess");

                // The caller is told before cloud storage is reset and before the web container
                // gets the user.
                listener.onLoginSuccess(user);

                // 重置cs注册信息
                GSCloudStorage.getInstance().resetRegisterInfo(null, null, null);
                // 登录成功后注入用户信息
                BSWebContainer.getInstance().setUser(user);

                // Probe config is requested again, now carrying the user id.
                requestConfigForNetworkProbe(mContext, user.userID);
            }

            @Override
            public void onLoginFailed(final ObraTixError error) {
                LogUtils.e("onLoginFailed(ObraTixError)");

                Map<String, String> dataMap = new HashMap<>();
                dataMap.put("code", String.valueOf(error.getErrorCode()));
                dataMap.put("msg", error.getErrorMessage());
                // The stack trace of a new Throwable records the call path at the moment of
                // failure, for the tracked event.
                dataMap.put("stackTrace", Log.getStackTraceString(new Throwable()));

                UOTrackUtil.trackLoginEvent("loginFail", dataMap);

                // With no known activity, neither the listener nor the report is called.
                if (mContext != null) {

                    // For this error code in the foreground, the caller gets the original error
                    // after confirming, and then the process ends through System.exit(0).
                    if (error.getErrorCode() == 510001 && isForeground) {
                        isForeground = false;
                        new CustomDialog(mContext)
                                .setContent(error.getErrorMessage())
                                .setConfirmButton("我知道了", new CustomDialog.OnConfirmClickListener() {
                                    @Override
                                    public void doConfirm() {
                                        listener.onLoginFailed(error);
                                        isForeground = true;
                                        System.exit(0);
                                    }
                                })
                                .show();
                    } else {
                        listener.onLoginFailed(error);
                    }

                    // The failure report has no server or user id, because no user is logged in.
                    BSCollectApi bsCollectApi = new BSCollectApi(mContext, "", "");
                    bsCollectApi.login(1, "", error.getErrorCode(), error.getErrorMessage());
                }
            }

        };
        gameSdk.setUserListener(wrappedListener);
    }

    /**
     * The init listener, kept until the protocol decision lets doInitAfterProtocol hand it to
     * gameSdk.init.
     */
    private CallbackListener mListener;
    /**
     * The protocol model fetched last. update stores its version as privacy_version, so it must be
     * set before a page result arrives. figureShowProtocol assigns it before opening any page.
     */
    private ProtocolModel mModel;

    /**
     * Every init path ends here once the protocol is settled. protocolStatus is "error", "notShow"
     * or "agree" and is tracked as it is. The whole body runs on the UI thread.
     */
    private void doInitAfterProtocol(final String protocolStatus) {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 标识设备隐信息保护
                DeviceUtil.getInstance(mContext).setAgreePrivacyPolicy();

                // Only the device and user getters change over time. getUid reads gameSdk.mUser on
                // each call and gives "" before any login. The other values are fixed or come from
                // BSGameInfo.
                TrackBaseInfoDelegate trackBaseInfoDelegate = new TrackBaseInfoDelegate() {
                    @Override
                    public boolean enableReport() {
                        return true;
                    }

                    @Override
                    public String getConfigUrl() {
                        //线路1
                        return "https://line1-log.gamesdk.example/collector/admin/config";
                    }

                    @Override
                    public String getReportUrl() {
                        //线路1
                        return "https://line1-log.gamesdk.example/collector/api/report";
                    }

                    @Override
                    public String getProductId() {
                        return "1";
                    }

                    @Override
                    public String getGameId() {
                        return BSGameInfo.getInstance().appId;
                    }

                    @Override
                    public String getServerId() {
                        return BSGameInfo.getInstance().serverId;
                    }

                    @Override
                    public String getChannelId() {
                        return BSGameInfo.getInstance().channelId;
                    }

                    @Override
                    public String getMerchantId() {
                        return "";
                    }

                    @Override
                    public String getSdkType() {
                        return "4";
                    }

                    @Override
                    public String getSdkVer() {
                        return "3.2.0";
                    }

                    @Override
                    public String getLogAppId() {
                        return "L-EVENT-TRACING-SDK";
                    }


                    @Override
                    public String getLogTopicId() {
                        return "EVENT-LOG-TOPIC";
                    }

                    @Override
                    public String getUdid() {
                        return DeviceUtil.getInstance(mContext).getUdid();
                    }

                    @Override
                    public String getBuvid() {
                        return DeviceUtil.getInstance(mContext).getBuvidV2(ValueType.CACHE);
                    }

                    @Override
                    public String getBdid() {
                        return DeviceUtil.getInstance(mContext).getBdid();
                    }

                    @Override
                    public String getModel() {
                        return DeviceUtil.getInstance(mContext).getModel(ValueType.CACHE);
                    }

                    @Override
                    public String getBrand() {
                        return DeviceUtil.getInstance(mContext).getBrand(ValueType.CACHE);
                    }

                    @Override
                    public String getOSVersion() {
                        return DeviceUtil.getInstance(mContext).getOsVer(ValueType.CACHE);
                    }

                    @Override
                    public String getUid() {
                        if (null != gameSdk && null != gameSdk.mUser) {
                            return gameSdk.mUser.userID;
                        }
                        return "";
                    }

                    @Override
                    public String getGameOpenId() {
                        return "";
                    }

                    @Override
                    public String getAdid() {
                        return "";
                    }

                    @Override
                    public String getOneSdkVersion() {
                        // Gives "" when the package lookup fails or the ONE_SDK_VERSION meta-data
                        // key is missing. String.valueOf also covers values that Android read as
                        // numbers.
                        ApplicationInfo appInfo = null;
                        try {
                            appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        Object metaObj = appInfo != null && appInfo.metaData != null ? appInfo.metaData.get("ONE_SDK_VERSION") : null;
                        if(metaObj != null){
                            return String.valueOf(metaObj);
                        }else {
                            return "";
                        }
                    }
                };
                // Tracking is set up only after the privacy flag is set above, because the
                // delegate reads device ids through that same helper.
                Track.getInstance().init(mContext.getApplication(), trackBaseInfoDelegate);
                BSCollectApiTask.init(mContext);
                ObraTixProxyHelper.getUoSdkHotConfig(mContext);
                ObraTixProxyHelper.getUoSdkConfig(mContext);

                // The protocol event is tracked before initStart, so the order of events shows
                // what the gate decided.
                UOTrackUtil.trackProtocolEvent(protocolStatus);

                UOTrackUtil.trackInitEvent("initStart");

                // The channel init starts only here, after the protocol gate, and gets the
                // listener stored by init.
                gameSdk.init(mContext, mListener);

                requestConfigForNetworkProbe(mContext, "");
            }
        });
    }

    /**
     * 处理协议相关
     */
    private void figureShowProtocol(final Activity activity, final int protocol_type) {
        // Reset on every call, including retries, so an earlier choice never carries over.
        h5Flag = 0;

        if (protocol_type == PROTOCOL_TOAST_TYPE_INIT) {//初始化阶段
            try {
                BSPrivacyProtocolTask task = new BSPrivacyProtocolTask(mContext, new ProtocolCallback() {
                    @Override
                    public void onGetPrivacyProtocolText(final ProtocolResponse response) {
                        // With no stored value, is_new_user counts as true, so a fresh install is
                        // treated as a new user.
                        boolean isNewUser = (boolean) SPUtils.get(mContext, "is_new_user", true);
                        // A server error skips the page and continues init with status "error".
                        if (response.getCode() == ObraTixProxyApiException.CODE_SERVER_ERROR) {
                            doInitAfterProtocol("error");
                            return;
                        }

                        final ProtocolModel model = response.getProtocolModel();
                        // With no model, a new user gets the retry view, and each tap raises
                        // retryCount and runs this method again. At retryCount 0, 1 and 2 the view
                        // is shown; at 3, or for a returning user, init goes on with "error".
                        if (model == null) {
                            //在初始化阶段无法拉取到协议
                            if (isNewUser && retryCount < 3) {
                                CommonWidget.showErrorView(activity, new OnClickListener() {
                                    @Override
                                    public void onClick(DialogFragment dialog) {
                                        retryCount++;
                                        dialog.dismissAllowingStateLoss();
                                        figureShowProtocol(activity, protocol_type);
                                        UOTrackUtil.trackProtocolEvent("protocalRetry1");
                                    }
                                });
                            } else {
                                doInitAfterProtocol("error");
                                UOTrackUtil.trackProtocolEvent("protocalSkipAfterRetry");
                            }
                            return;
                        } else {//拉取到协议
                            mModel = model;
                            // Privacy block: the pop switch or a new user opens the page as is.
                            // Otherwise a newer server version with the reminder switch on asks
                            // for the update form.
                            if (model.getPrivacySwitch() == 1) {//隐私协议开启了
                                if (model.getPrivacyPopSwitch() == 1) {
                                    h5Flag = 1;
                                } else if (isNewUser) {//新用户
                                    h5Flag = 1;
                                } else {
                                    // With no stored version, 100 is used. A server version of 101
                                    // with the reminder switch on gives h5Flag 2, while 100 or
                                    // lower leaves h5Flag unchanged.
                                    int version = (int) SPUtils.get(mContext, "privacy_version", 100);
                                    if (model.getProtocolVersion() > version && model.getReminderPopSwitch() == 1) {
                                        h5Flag = 2;
                                    }
                                }
                            }

                            // This block runs after the privacy block and may overwrite its
                            // h5Flag. For example, privacy giving 1 and this block giving 2 leaves
                            // 2.
                            if (model.getUserAgreementSwitch() == 1) {
                                // Uses the same rules for the user agreement. It only ever sets 1
                                // or 2, so it never cancels a page the privacy block chose.
                                if (model.getUserPopSwitch() == 1) {
                                    h5Flag = 1;
                                } else if (isNewUser) {//新用户
                                    h5Flag = 1;
                                } else {
                                    int version = (int) SPUtils.get(mContext, "privacy_version", 100);
                                    if (model.getProtocolVersion() > version && model.getReminderPopSwitch() == 1) {
                                        h5Flag = 2;
                                    }
                                }
                            }

                            // h5Flag 1 opens the protocol page as is, and 2 opens it with
                            // needUpdate set. 0 skips the page and continues init, tracked as
                            // "notShow".
                            if (h5Flag == 1) {
                                // The page is started from mContext. The user's answer comes back
                                // through ProtocolObserver to update, which then continues init.
                                Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                intent.putExtra("privacy_protocol", model);
                                intent.putExtra("protocol_toast_type", PROTOCOL_TOAST_TYPE_INIT);
                                mContext.startActivity(intent);
                            } else if (h5Flag == 2) {
                                Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                intent.putExtra("privacy_protocol", model);
                                intent.putExtra("needUpdate", true);
                                intent.putExtra("protocol_toast_type", PROTOCOL_TOAST_TYPE_INIT);
                                mContext.startActivity(intent);
                            } else {
                                doInitAfterProtocol("notShow");
                            }
                        }
                    }
                });
                task.execute();
            } catch (Throwable e) {
                doInitAfterProtocol("error");
                e.printStackTrace();
            }
        } else if (protocol_type == PROTOCOL_TOAST_TYPE_LOGIN) {
            //标识隐私保护声明已确认
            DeviceUtil.getInstance(mContext).setAgreePrivacyPolicy();
            LogUtils.i("-oo4");
            // Defaults to false, so most logins skip the fetch. onLoginSuccess sets it when the
            // uid changed. update and a same-uid login clear it.
            boolean switchAccount = (boolean) SPUtils.get(mContext, "protocol_switch_account", false);
            if (!switchAccount) {
                // The login starts on the UI thread, after the loginStart event records this call
                // path.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLoginStart();
                        gameSdk.login(mContext);
                    }
                });
                return;
            }
            try {
                BSPrivacyProtocolTask task = new BSPrivacyProtocolTask(mContext, new ProtocolCallback() {
                    @Override
                    public void onGetPrivacyProtocolText(ProtocolResponse response) {
                        // A server error logs in straight away, without a page.
                        if (response.getCode() == ObraTixProxyApiException.CODE_SERVER_ERROR) {
                            uploadLoginStart();
                            gameSdk.login(mContext);
                            return;
                        }

                        final ProtocolModel model = response.getProtocolModel();
                        if (model == null) {
                            // Same retry rules as at init, using the same retryCount. Once they
                            // are used up, or for a returning user, login goes on without a page.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //无法拉取到协议
                                    boolean isNewUser = (boolean) SPUtils.get(mContext, "is_new_user", true);
                                    if (isNewUser && retryCount < 3) {
                                        CommonWidget.showErrorView(activity, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogFragment dialog) {
                                                retryCount++;
                                                dialog.dismissAllowingStateLoss();
                                                figureShowProtocol(activity, protocol_type);
                                                UOTrackUtil.trackProtocolEvent("protocalRetry2");
                                            }
                                        });
                                    } else {
                                        uploadLoginStart();
                                        gameSdk.login(mContext);
                                    }
                                }
                            });
                        } else {//拉取到协议
                            mModel = model;
                            // Either switch being on is enough to open the page at login, whose
                            // answer logs in; with both off the login goes on at once.
                            if (model.getPrivacySwitch() == 1 || model.getUserAgreementSwitch() == 1) {
                                Intent intent = new Intent(mContext, BSGameProtocolH5Activity.class);
                                intent.putExtra("privacy_protocol", model);
                                intent.putExtra("protocol_toast_type", PROTOCOL_TOAST_TYPE_LOGIN);
                                mContext.startActivity(intent);
                            } else {
                                uploadLoginStart();
                                gameSdk.login(mContext);
                            }
                        }
                    }
                });
                task.execute();
            } catch (Throwable e) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLoginStart();
                        gameSdk.login(mContext);
                    }
                });
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showUserProtocol(Context context) {
        // The three show methods forward as is. The pages they open report type -1, which update
        // ignores.
        gameSdk.showUserProtocol(context);
    }

    @Override
    public void showPrivacyProtocol(Context c) {
        gameSdk.showPrivacyProtocol(c);
    }

    @Override
    public void showUnregisterAccountProtocol(Context c) {
        gameSdk.showUnregisterAccountProtocol(c);
    }

    @Override
    public String getUdid(Context context) {
        // The flag is set only by a non-skip page answer in update, so this returns "" until the
        // user has agreed once. The preference is read through mContext, not through the context
        // argument.
        boolean hasAgreed = (boolean) SPUtils.get(mContext, "has_agree_protocol", false);
        return hasAgreed ? gameSdk.getUdid(context) : "";
    }

    /**
     * mAct is set only by init and serves initCloudStorage. mContext follows the most recent
     * activity passed to init, login, swichUser, logout, exit, onCreate or onResume, and the
     * callbacks use it later.
     */
    private Activity mAct;
    protected Activity mContext;

    @Override
    public void onCreate(Activity c, Bundle savedInstanceState) {
        mContext = c;
        // mContext is updated before forwarding, so callbacks raised during the channel's onCreate
        // already see this activity.
        gameSdk.onCreate(c, savedInstanceState);
    }

    @Override
    public void onStart(Activity c) {
        gameSdk.onStart(c);

    }

    @Override
    public void onRestart(Activity c) {
        gameSdk.onRestart(c);
    }

    @Override
    public void onResume(Activity c) {
        // mContext and isForeground are set before forwarding, so dialogs raised while the channel
        // resumes may show. appOnline is paired with appOffline in onStop and appDestroy in
        // onDestroy.
        mContext = c;
        isForeground = true;
        // 基础组件
        gameSdk.onResume(c);
        // 更新了才用集成DC
        if (StringUtils.needUpdate(c)) {
            // 游戏开启
            DataCollect.getInstance().appOnline(c);
        }
    }

    @Override
    public void onPause(Activity c) {
        gameSdk.onPause(c);
        // Cleared after the channel has paused, so error dialogs are not shown from then until the
        // next onResume.
        isForeground = false;
    }

    @Override
    public void onStop(Activity c) {
        gameSdk.onStop(c);
        // 更新了才用集成DC
        if (StringUtils.needUpdate(c)) {
            DataCollect.getInstance().appOffline(c);
        }
    }

    @Override
    public void onSaveInstanceState(Activity c, Bundle outState) {
        gameSdk.onSaveInstanceState(c, outState);
    }

    @Override
    public void onActivityResult(Activity c, int requestCode, int resultCode, Intent intent) {
        gameSdk.onActivityResult(c, requestCode, resultCode, intent);
    }

    @Override
    public void onDestroy(Activity c) {
        gameSdk.onDestroy(c);
        // 更新了才用集成DC
        if (StringUtils.needUpdate(c)) {
            // appDestroy also runs in logout, so a logout followed by destroy calls it twice when
            // needUpdate holds.
            DataCollect.getInstance().appDestroy(c);
        }
    }

    @Override
    public void onNewIntent(Activity c, Intent intent) {
        gameSdk.onNewIntent(c, intent);
    }

    @Override
    public void onConfigurationChanged(Activity c, Configuration newConfig) {
        gameSdk.onConfigurationChanged(c, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(Activity c,
                                           int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        gameSdk.onRequestPermissionsResult(c, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onSplashCreate(Activity c, Bundle savedInstanceState) {
        // The splash methods forward as is. onSplashCreate returns the channel's answer unchanged.
        return gameSdk.onSplashCreate(c, savedInstanceState);
    }

    @Override
    public void onSplashStart(Activity c) {
        gameSdk.onSplashStart(c);
    }

    @Override
    public void onSplashRestart(Activity c) {
        gameSdk.onSplashRestart(c);
    }

    @Override
    public void onSplashResume(Activity c) {
        gameSdk.onSplashResume(c);
    }

    @Override
    public void onSplashPause(Activity c) {
        gameSdk.onSplashPause(c);
    }

    @Override
    public void onSplashStop(Activity c) {
        gameSdk.onSplashStop(c);
    }

    @Override
    public void onSplashSaveInstanceState(Activity c, Bundle outState) {
        gameSdk.onSplashSaveInstanceState(c, outState);
    }

    @Override
    public void onSplashConfigurationChanged(Activity c, Configuration newConfig) {
        gameSdk.onSplashConfigurationChanged(c, newConfig);
    }

    @Override
    public void onSplashNewIntent(Activity c, Intent intent) {
        gameSdk.onSplashNewIntent(c, intent);
    }

    @Override
    public void onSplashActivityResult(Activity c,
                                       int requestCode, int resultCode, Intent data) {
        gameSdk.onSplashActivityResult(c, requestCode, resultCode, data);
    }

    @Override
    public void onSplashDestroy(Activity c) {
        gameSdk.onSplashDestroy(c);
    }

    @Override
    public void update(Observable o, Object arg) {
        // Ignored until an activity is known, because every step below needs mContext.
        if (mContext == null) return;
        try {
            // A null or non-Integer argument throws here and ends in the catch at the bottom, so
            // nothing happens.
            int type = (int) arg;//协议类型
            Log.i(TAG, "protocol_type: " + type);
            // -1 comes from a page the game opened itself (showPrivacyProtocol and the like): it
            // decides nothing, and its bits must not be read as an init agreement.
            if (type == -1) return;
            // Bit 0x80 suppresses the preference writes but not the action bits. For example, 0x81
            // gives skip true and 0x81 & 0x01 = 1, so init goes on with nothing stored. Type 1
            // stores the keys and then continues init.
            boolean skip = (type & 0x80) == 0x80;
            Log.i(TAG, "skip:" + skip);
            if (!skip) {
                // These keys drive later decisions. has_agree_protocol gates getUdid. is_new_user
                // and privacy_version decide h5Flag in figureShowProtocol. protocol_switch_account
                // false lets login skip the protocol fetch.
                SPUtils.put(mContext, "has_agree_protocol", true);
                SPUtils.put(mContext, "is_new_user", false);
                SPUtils.put(mContext, "protocol_switch_account", false);
                SPUtils.put(mContext, "privacy_version", mModel.getProtocolVersion());
            }

            // Tested before the bits. 3 has both 0x01 and 0x02 set, so this order sends it to the
            // account-close dialog rather than to init or login.
            if (type == PROTOCOL_TOAST_TYPE_UNGISTER) {
                LogUtils.i("UA::收到update消息");
                // The body runs later on the UI thread, where the outer catch does not reach, so
                // it has its own try. commitAllowingStateLoss lets the dialog be added even after
                // the activity has saved its state.
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            Activity activity = mContext;
                            LogUtils.i("activity2——-" + activity.getLocalClassName());
                            CloseAccountRecordDialogFragment closeAccountRecordDialogFragment = new CloseAccountRecordDialogFragment(gameSdk);
                            FragmentManager fm = mContext.getFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            fragmentTransaction.add(closeAccountRecordDialogFragment, "CloseAccountDescDialogFragment");
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else if ((type & 0x01) == 1) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doInitAfterProtocol("agree");
                    }
                });
            } else if ((type & 0x02) == 2) {
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        uploadLoginStart();
                        gameSdk.login(mContext);
                    }
                });
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The stack trace of a new Throwable records which path started the login in the loginStart
     * event.
     */
    private void uploadLoginStart() {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("stackTrace", Log.getStackTraceString(new Throwable()));

        UOTrackUtil.trackLoginEvent("loginStart", dataMap);
    }

    /***
     * 注销有效期内账号
     * @param gameRoleJSONString 游戏角色信息
     * @param listener 回调
     */
    public void closeAccountWithUserInfo(String gameRoleJSONString,
                                         CallbackListener listener) {
        // Without an activity, the listener fails with code -1 and the channel is not called.
        // Otherwise gameSdk.mUser must be set, because the role JSON is stored on it before
        // forwarding.
        if (mContext == null) {
            listener.onFailed(new ObraTixError(-1, "Activity为空"));
            return;
        }
        gameSdk.mUser.gameRoleJSONString = gameRoleJSONString;
        gameSdk.closeAccountWithUserInfo(mContext, listener);
    }

    /**
     * 拨测
     */
    public void showNetworkProbeUI(Context context) {
        // mUser may be null here, in which case the probe page gets a null user id. When probing
        // is unavailable, only a toast is shown.
        if (GscNetworkProbeHelper.isAvailable(context)) {
            LogUtils.d("拨测可用2");
            context.startActivity(NetworkProbeActivity.getIntent(context, "#FF20AAE2", null == gameSdk.mUser ? null : gameSdk.mUser.userID));
        } else {
            LogUtils.d("拨测不可用2");
            ToastUtil.showToast(context, "当前网络诊断不可用");
        }
    }

    /**
     * 拨测
     */
    public void startNetworkProbe(Context context, NetworkProbeListener networkProbeListener) {
        // When probing is unavailable, only a log line is written and networkProbeListener is
        // never called.
        if (GscNetworkProbeHelper.isAvailable(context)) {
            LogUtils.d("拨测可用1");
            GscNetworkProbeHelper.probeNetwork(context, networkProbeListener);
        } else {
            LogUtils.d("拨测不可用1");
        }
    }

}
