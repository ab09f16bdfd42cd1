/*
 * Defines the string names used for tracking. These cover feature page names; events for the init,
 * update-check, login and payment flows; events for retrying the privacy protocol request; payload
 * values; and a JSON send-policy config. Every field is a public static final String initialized
 * from literals, so each is a compile-time constant that javac inlines into the classes that use
 * it. The class has no methods, and any grouping of events into start, success and fail steps
 * exists only in the names.
 */
package com.obratix.android.uo;

public class TrackConstants {

    //功能点
    public static final String PAGE_NAME_INIT = "init";                         //初始化
    public static final String PAGE_NAME_UPDATE = "update";                     //更新
    public static final String PAGE_NAME_LOGIN = "login";                       //登录
    public static final String PAGE_NAME_PAY = "pay";                           //支付
    public static final String PAGE_NAME_PROTOCOL = "protocol";                 //协议弹窗

    //事件
    public static final String EVENT_INITSTART = "initStart";                   //初始化开始
    /**
     * Most flows use a start, success and fail trio, for example initStart, initSuccess and
     * initFail. Login adds autoLogin, logout and bindSession, and paying is split into creating
     * the order and paying it.
     */
    public static final String EVENT_INITSUCCESS = "initSuccess";               //初始化成功
    public static final String EVENT_INITFAIL = "initFail";                     //初始化失败
    public static final String EVENT_CHECKUPDATE = "checkUpdate";               //更新检查
    public static final String EVENT_CHECKUPDATESUCCESS = "checkUpdateSuccess"; //更新检查成功
    public static final String EVENT_CHECKUPDATEFAIL = "checkUpdateFail";       //更新检查失败
    public static final String EVENT_LOGINSTART = "loginStart";                 //登录开始
    public static final String EVENT_LOGINSUCCESS = "loginSuccess";             //登录成功
    public static final String EVENT_AUTOLOGIN = "autoLogin";                   //自动登录
    public static final String EVENT_LOGINFAIL = "loginFail";                   //登录失败
    public static final String EVENT_LOGOUT = "logout";                         //退出
    public static final String EVENT_BINDSESSION = "bindSession";               //bind session
    public static final String EVENT_CREATEORDER = "createOrder";               //创建订单
    public static final String EVENT_CREATEORDERSUCCESS = "createOrderSuccess"; //创建订单成功
    public static final String EVENT_CREATEORDERFAIL = "createOrderFail";       //创建订单失败
    public static final String EVENT_PAYSUCCESS = "paySuccess";                 //订单支付成功
    /**
     * Single-mode payment has its own start, success and fail values, separate from payStart and
     * payFail below.
     */
    public static final String EVENT_SINGLEPAYSTART = "singlePayStart";         //单机模式支付开始
    public static final String EVENT_SINGLEPAYSUCCESS = "singlePaySuccess";     //单机模式支付成功
    public static final String EVENT_SINGLEPAYFAIL = "singlePayFail";           //单机模式支付失败
    public static final String EVENT_PAYSTART = "payStart";                     //支付开始
    public static final String EVENT_PAYFAIL = "payFail";                       //订单支付失败

    //隐私协议重试点定义
    public static final String EVENT_PRIVACY_PROTOCAL_NO_NETWORK = "protocalNoNetwork";                 //协议重试，无网络
    /**
     * Three cause values come before three step values: two numbered retries and a final skip.
     */
    public static final String EVENT_PRIVACY_PROTOCAL_SERVER_ERROR = "protocalServerError";             //协议重试，数据请求出错
    public static final String EVENT_PRIVACY_PROTOCAL_CLIENT_ERROR = "protocalClientError";             //协议重试，客户端出错
    public static final String EVENT_PRIVACY_PROTOCAL_RETRY_1 = "protocalRetry1";                       //协议重试1次
    public static final String EVENT_PRIVACY_PROTOCAL_RETRY_2 = "protocalRetry2";                       //协议重试2次
    public static final String EVENT_PRIVACY_PROTOCAL_SKIP_AFTER_RETRY = "protocalSkipAfterRetry";      //第三次重试SKIP


    //payload
    public static final String PRO_ID = "1";                                    //项目id，默认1
    /**
     * PRO_ID, like these status values, is stored as text, so the project id is the string "1",
     * not a number.
     */
    public static final String PROTOCOL_STATUS_SKIP = "skip";                   //跳过
    public static final String PROTOCOL_STATUS_AGREE = "agree";                 //同意
    public static final String PROTOCOL_STATUS_NOTSHOW = "notShow";             //不展示
    public static final String PROTOCOL_STATUS_ERROR = "error";                 //出错


    //发送策略
    public static final String KEY_TRACK_CONFIG = "trackConfig";
    /**
     * A JSON object whose baseCmptConfigNew.trackData holds logState "1", androidPercent and
     * iosPersent both 100, and a single strategy entry. That entry's type and value are each a
     * comma-separated list of seven fields. Alongside trackData, fingerprint is "0" and heartbeats
     * is "1". The tabs and newlines only format the text, and the numbers stay literal text until
     * something parses it.
     */
    public static final String TRACK_CONFIG =
            "{\n" +
                    "\t\"baseCmptConfigNew\": {\n" +
                    "\t\t\"trackData\": {\n" +
                    "\t\t\t\"logState\": \"1\",\n" +
                    "\t\t\t\"androidPercent\": 100,\n" +
                    "\t\t\t\"iosPersent\": 100,\n" +
                    "\t\t\t\"strategy\": [{\n" +
                    "\t\t\t\t\"type\": \"0,24,0,0,0,0,0\",\n" +
                    "\t\t\t\t\"value\": \"0,3,0,4.4.1,0,0,0\"\n" +
                    "\t\t\t}]\n" +
                    "\t\t},\n" +
                    "\t\t\"fingerprint\": \"0\",\n" +
                    "\t\t\"heartbeats\": \"1\"\n" +
                    "\t}\n" +
                    "}";
}
