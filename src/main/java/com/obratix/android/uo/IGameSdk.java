/*
 * Declares the operations a game calls on the SDK: setup with init, sign-in and account switching,
 * payment, real-name and anti-addiction checks, order history, protocol screens, and teardown with
 * exit and destroy. Because it extends ActivityLifecycleCallback, an implementation also takes on
 * that interface's lifecycle callbacks. Most calls take the current Activity, and several return
 * void while taking a listener such as CallbackListener.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;

import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.ExiterListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.OrderInfo;
import com.obratix.android.uo.model.UserExtData;

public interface IGameSdk extends ActivityLifecycleCallback {
    /**
     * 初始化
     *
     * @param activity {@link Activity}
     */
    void init(Activity activity, CallbackListener callbackListener);

    /**
     * 登录
     *
     * @param activity  {@link Activity}
     */
    void login(Activity activity, int type);

    /**
     * Overload of login without the int type argument; how it relates to the typed form is left to
     * the implementation.
     */
    void login(Activity activity);


    void swichUser(Activity activity);//切换账号

    /**
     * 游戏结束
     *
     * @param activity {@link Activity}
     */
    void destroy(Activity activity);

    /**
     * 退出
     *
     * @param activity 游戏使用exit的页面
     */
    void exit(Activity activity, ExiterListener listener);

    /**
     * 游戏调用 isLogin 判断用户时候登录。
     *
     * @param activity {@link Activity}
     * @return true 已登录， false 未登录
     */
    boolean isLogin(Activity activity);

    /**
     * 单机模式下的支付
     * @param activity
     */
    void singleGamePay(Activity activity, String productId, CallbackListener callbackListener);

    /**
     * IllegalStateException is unchecked, so this throws clause only documents it and callers are
     * not forced by the compiler to catch it. The same holds for the OrderInfo overload below.
     */
    void pay(Activity activity, int moneyAmount, String productName, int productCount, String tradeNo, String subject, String extInfo, CallbackListener callbackListener) throws IllegalStateException;
    /**
     * Takes no Activity, unlike most calls here, so the listener can be set before any screen
     * exists.
     */
    void setUserListener(UserListener userListener);

    void logout(Activity activity);

    void realNameRegister(Activity activity, CallbackListener callbackListener);

    /**
     * 防沉迷查询
     *
     * @param callbackListener
     */
    void antiAddictionQuery(Activity activity, CallbackListener callbackListener);

    /**
     * 查询历史订单
     *
     * @param callbackListener
     */
    void queryHistoryOrders(Activity activity, int queryPeriod, int maxResults, String nextPageToken,
            OrderListCallbackListener callbackListener);

    /**
     * 各运营商渠道id
     */
    int channelid();

    /**
     * 与渠道设备绑定的唯一id
     */
    String getUdid(Context context);

    /**
     * Takes the order as one OrderInfo instead of the separate amount, name, count, trade number,
     * subject and extra-info arguments of the other pay.
     */
    void pay(Activity activity, OrderInfo orderInfo, CallbackListener callbackListener)
            throws IllegalStateException;

    /**
     * The three show methods need only a Context, not an Activity.
     */
    void showPrivacyProtocol(Context context);

    void showUserProtocol(Context context);

    void showUnregisterAccountProtocol(Context context);

    void setUserExtData(Activity activity,UserExtData extData);
}
