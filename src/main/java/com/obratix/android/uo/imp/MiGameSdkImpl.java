/*
 * Connects the Xiaomi game-center SDK (MiCommplatform) to the AbsGameSdk channel contract. Login
 * calls onUserAgreed and then miLogin. Its callback turns Xiaomi result codes into userListener
 * calls on the UI thread, and on code 0 it builds a UserParam and hands it to
 * ObraTixProxyHelper.doGetBSOpenId. Each pay method builds an OrderModel from the inherited mUser
 * and curPlayer and runs a MiPayTask. That task sends a MiBuyInfo to miUniPay, and
 * MiPayProcessListener turns the pay result code into CallbackListener calls on the UI thread. The
 * inherited fields mUser, curPlayer, userListener and info are shared by all of these. logout and
 * destroy reset mUser.
 */
package com.obratix.android.uo.imp;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.obratix.android.uo.AbsGameSdk;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.ObraTixErrorCode;
import com.obratix.android.uo.ObraTixProxyHelper;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserExtData;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.LogUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

/**
 * Channel implementation over MiCommplatform. Login state lives in the inherited mUser. Both pay
 * methods check login and role data first and throw IllegalStateException without them;
 * singleGamePay reads mUser and curPlayer without null checks, so it must only run after login and
 * after role data is set.
 */
final class MiGameSdkImpl extends AbsGameSdk {


    MiGameSdkImpl() {
        super();
    }

    /**
     * Stores the BSGameInfo singleton in info and reports success right away with an empty Bundle;
     * onUserAgreed runs only after the listener has returned.
     */
    @Override
    public void init(final Activity activity, CallbackListener listener) {
        info = BSGameInfo.getInstance();
        listener.onSuccess(new Bundle());
        MiCommplatform.getInstance().onUserAgreed(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
    }

    /**
     * Makes the same onUserAgreed call as init, then starts miLogin; the login result reaches the
     * game only through userListener.
     */
    @Override
    public void login(final Activity activity) {
        MiCommplatform.getInstance().onUserAgreed(activity);
        miLogin(activity);
    }

    private void miLogin(Activity activity){
        // Every failure branch below posts to the UI thread with runOnUiThread, but the code 0
        // branch calls doGetBSOpenId on whichever thread delivers this callback.
        MiCommplatform.getInstance().miLogin(activity, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                switch (code) {
                    // Only logged; no listener is called for this code, so the game gets nothing
                    // from this callback.
                    case -18006:
                        LogUtils.d("login pending..");
                        // 正在登入中，游戏不需要处理
                        break;

                    case -102:

                        // For -102, appId "9919" gets error -11004 with the same message as case
                        // -104, and any other appId gets the generic loginFailed error; the break
                        // inside the if stops the generic post from also running.
                        if("9919".equals(BSGameInfo.getInstance().appId)) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    userListener.onLoginFailed(new ObraTixError(-11004, "没有进行实名认证"));
                                }
                            });
                            break;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(ObraTixErrorCode.loginFailed());
                            }
                        });
                        break;

                    case -104:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(new ObraTixError(-11004, "没有进行实名认证"));
                            }
                        });

                        break;
                    // -12 is the only code mapped to loginCancelled.
                    case -12:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(ObraTixErrorCode.loginCancelled());
                            }
                        });
                        break;

                    // A null sessionId is turned into an ObraTixProxyApiException so that it takes
                    // the same catch path as a failing proxy call.
                    case 0:
                        final String uid = miAccountInfo.getUid();
                        final String session = miAccountInfo.getSessionId();
                        // 登入成功, 通过miAccountInfo对象获取uid与sessionId

                        UserParam userParam = null;
                        try {
                            if (session == null) {
                                throw new ObraTixProxyApiException("没有登录");
                            }
                            userParam = new UserParam(null, uid, session, miAccountInfo.getNikename());

                        // Passes success and logout straight through to userListener; a failure
                        // with CODE_ACCOUNT_CLOSE_CANCEL calls this class's logout, which clears
                        // state and fires onLogout, instead of reporting a failure.
                        final UserListener openIdListener = new UserListener() {
                            @Override
                            public void onLoginSuccess(User user) {
                                userListener.onLoginSuccess(user);
                            }

                            @Override
                            public void onLoginFailed(ObraTixError obraTixError) {
                                if (obraTixError.getErrorCode() == ObraTixProxyApiException.CODE_ACCOUNT_CLOSE_CANCEL) {
                                    MiGameSdkImpl.this.logout(activity);
                                } else {
                                    userListener.onLoginFailed(obraTixError);
                                }
                            }

                            @Override
                            public void onLogout() {
                                userListener.onLogout();
                            }
                        };

                            // Login success reaches userListener only through openIdListener,
                            // after this lookup.
                            ObraTixProxyHelper.doGetBSOpenId(activity, openIdListener, userParam);
                            // 进入后面要处理登录后获取OpenId的流程
                    } catch(ObraTixProxyApiException e){
                        // Every ObraTixProxyApiException here becomes ObraTixError -104 carrying
                        // the exception message; msg is copied to a final local so the Runnable
                        // can read it.
                        LogUtils.e("login failed:" + e.toString());
                        final String msg = e.getMessage();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(new ObraTixError(-104, msg));
                            }
                        });
                    }

                        break;
                    // Any code not listed above, including -18006 variants that are not exact
                    // matches, gets the generic loginFailed error.
                    default:
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userListener.onLoginFailed(ObraTixErrorCode.loginFailed());
                            }
                        });
                        break;
                }
            }

        });
    }

    /**
     * Only clears local state and notifies userListener; MiCommplatform is not called, so the
     * Xiaomi session itself is left as it is.
     */
    @Override
    public void logout(Activity activity) {
        mUser = null;
        curPlayer = null;
        userListener.onLogout();
    }

    /**
     * Only mUser is checked; curPlayer, which the pay methods also read, plays no part in this
     * result.
     */
    @Override
    public boolean isLogin(Activity activity) {
        return mUser != null;
    }

    @Override
    public void exit(final Activity activity, final ExiterListener listener) {
        MiCommplatform.getInstance().miAppExit(activity, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // Only code 10001 calls listener.onExit; for any other code the game receives no
                // callback.
                switch (code) {
                    case 10001:
                        listener.onExit();
                        break;
                }
            }


        });
    }

    @Override
    public void singleGamePay(Activity activity, String producId,final CallbackListener listener) {


        // Uses the product-id constructor, so total_fee and game_money start at 0; the numeric
        // role id is turned into a String for roleId.
        OrderModel order = new OrderModel(mUser.userID, mUser.channelUName,
                curPlayer.roleInfo.name, String.valueOf(curPlayer.roleInfo.id),
                curPlayer.serverInfo.id, producId);
        order.subject = producId;
        order.total_fee = 999;
        new MiPayTask(activity, order, listener).executeCompat();


    }

    /**
     * The helper takes nextPageToken before max_results, the reverse of this method's parameter
     * order; the anonymous listener passes both outcomes through unchanged.
     */
    @Override
    public void queryHistoryOrders(Activity activity,int query_period, int max_results, String nextPageToken,
                                   final OrderListCallbackListener callbackListener) {
        ObraTixProxyHelper.queryHistoryOrder(activity, mUser, query_period, nextPageToken, max_results, new OrderListCallbackListener(){
            @Override
            public void onSuccess(List<HistoryOrderModel> list, boolean hasMore, String nextPageToken) {
                callbackListener.onSuccess(list, hasMore, nextPageToken);
            }
            @Override
            public void onFailed(ObraTixError error) {
                callbackListener.onFailed(error);
            }
        });
    }

    @Override
    public void pay(Activity activity, int moneyAmount, String productName,  int productCount, String tradeNo, String subject, String extInfo,
                       final CallbackListener listener) throws IllegalStateException {
        // super.pay runs its own checks before extInfo is checked here; a null or empty extInfo
        // throws IllegalArgumentException, not the declared IllegalStateException.
        super.pay(activity, moneyAmount, productName, productCount, tradeNo, subject, extInfo, listener);
        if (TextUtils.isEmpty(extInfo)) {
            throw new IllegalArgumentException("小米的透传信息不能为空");
        }

        // moneyAmount becomes total_fee, productCount becomes game_money and tradeNo becomes
        // cp_out_trade_no, which the success Bundle later returns as out_trade_no.
        OrderModel order = new OrderModel(mUser.userID, mUser.channelUName,
                curPlayer.roleInfo.name, curPlayer.serverInfo.id,
                moneyAmount, productCount, tradeNo, subject, extInfo);

        new MiPayTask(activity, order, listener).executeCompat();
    }

    /**
     * Unlike the other overload this one does not call super.pay; it checks extInfo, then
     * checkExtData, and also copies the order's sign and notify_url into the channel fields.
     */
    @Override
    public void pay(Activity activity, OrderInfo orderModel, CallbackListener listener) throws IllegalStateException {
        int moneyAmount = orderModel.moneyAmount;
        int productCount = orderModel.productCount;
        String tradeNo = orderModel.tradeNo;
        String subject = orderModel.subject;
        String extInfo = orderModel.extInfo;
        String productName = orderModel.productName;
        if (TextUtils.isEmpty(extInfo)) {
            throw new IllegalArgumentException("小米的透传信息不能为空");
        }
        checkExtData();

        OrderModel order = new OrderModel(mUser.userID, mUser.channelUName,
                curPlayer.roleInfo.name, curPlayer.serverInfo.id,
                moneyAmount, productCount, tradeNo, subject, extInfo);
        order.channel_sign = orderModel.order_sign;
        order.notify_url = orderModel.notify_url;

        new MiPayTask(activity, order, listener).executeCompat();

    }

    @Override
    public void setUserExtData(Activity activity, UserExtData extdata) {
        super.setUserExtData(activity, extdata);
    }

    @Override
    public void destroy(Activity activity) {
        super.destroy(activity);


        mUser = null;
    }

    /**
     * Supplies the Xiaomi-specific payment step for AbsGameSdk.PayTask; order, activity and
     * listener are read as members that the super constructor receives.
     */
    private class MiPayTask extends AbsGameSdk.PayTask {

        MiPayTask(Activity activity, OrderModel order, CallbackListener listener) {
            super(activity, order, listener);
        }

        @Override
        protected void payOnChannelSdk() {
            // checkExtData runs again here, at the moment of payment, not only when the pay method
            // was entered.
            MiGameSdkImpl.this.checkExtData();
            MiBuyInfo info = new MiBuyInfo();
            // bs_trade_no is not set by any OrderModel constructor, so it must already hold a
            // value before this step sends it as the CP order id.
            info.setCpOrderId(order.bs_trade_no);
            // Integer division: a total_fee of 600 is sent as an amount of 6.
            info.setAmount(order.total_fee / 100);
            // extension_info carries the extInfo that both pay overloads refuse when empty.
            info.setCpUserInfo(order.extension_info);

            // If miUniPay throws, the stack trace is printed and the listener receives no result.
            try {
                MiCommplatform.getInstance().miUniPay(activity, info, new MiPayProcessListener(activity,listener, order));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Static, so it keeps no reference to the outer SDK object; it holds only what the pay result
     * needs.
     */
    private static class MiPayProcessListener implements OnPayProcessListener {
        Activity activity;
        CallbackListener listener;
        OrderModel order;

        MiPayProcessListener(Activity activity, CallbackListener listener, OrderModel order) {
            this.activity = activity;
            this.listener = listener;
            this.order = order;
        }

        @Override
        public void finishPayProcess(final int code) {
            LogUtils.i("xiaomi.code=" + code);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 0 gives a success Bundle with both trade numbers and result true;
                    // -18006 is treated as still pending and calls nothing; -18004 and -12 give
                    // payCancelled; every other code gives payFailed.
                    switch(code){
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("out_trade_no", order.cp_out_trade_no);
                            bundle.putString("bs_out_trade_no", order.bs_trade_no);
                            bundle.putBoolean("result", true);
                            listener.onSuccess(bundle);
                            break;
                        case -18006:
                            LogUtils.w("pay pending...");
                            // 支付处理中，并不代表付款成功
                            break;
                        case -18004:
                        case -12:
                            listener.onFailed(ObraTixErrorCode.payCancelled());
                            break;
                        default:
                            listener.onFailed(ObraTixErrorCode.payFailed());
                            break;
                    }
                }
            });


        }



    }

}
