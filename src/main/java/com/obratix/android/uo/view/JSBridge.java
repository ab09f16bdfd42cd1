/*
 * Turns the result of a web page shown in a WebView into an action on the hosting activity. The
 * page calls finishWithJson with a JSON string. Its "skip" and "type" fields, together with the
 * protocolToastType given at construction, decide three things: which value goes to the shared
 * ProtocolObserver, whether the privacy agreement is recorded on the device, and whether only this
 * activity closes or the whole task and process end. Empty, "{}" or unparsable input only closes
 * the activity.
 */
package com.obratix.android.uo.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.logger.Logger;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.utils.LogUtils;

import org.json.JSONObject;

import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_INIT;
import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_LOGIN;
import static com.obratix.android.uo.GameSdkProxyCommonImp.PROTOCOL_TOAST_TYPE_UNGISTER;

public class JSBridge {
    private Activity mActivity;
    /**
     * Compared against the three PROTOCOL_TOAST_TYPE constants to pick a branch; a value that
     * matches none sends -1 to the observer on agree or skip.
     */
    private int protocolToastType = -1;

    public JSBridge(Activity activity, int protocolToastType) {
        this.mActivity = activity;
        this.protocolToastType = protocolToastType;
    }

    public static final int JSBRIDGE_FINISH = 1001;

    /**
     * @param json {type:
     *             //  0：退出游戏、不同意协议
     *             //  1：关闭当前页
     *             //  2：保持当前页
     *             //  3：没有点击按钮
     *             //  skip: 1：跳过
     */
    @JavascriptInterface
    public void finishWithJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            // This is a plain text match, so only the exact string "{}" takes this path. A missing
            // "type" reads as 0 through optInt, so "{ }" with a space parses and reaches the type
            // 0 branch below instead.
            if (TextUtils.equals(json, "{}")) {
                Logger.e("finish-1");
                finish();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                int type = jsonObject.optInt("type");
                int skip = jsonObject.optInt("skip");
                // Skip is checked before type, so {"type":0,"skip":1} takes the skip path and
                // closes the page without ending the process.
                if (1 == skip) {
                    if (protocolToastType == PROTOCOL_TOAST_TYPE_INIT) {
                        Logger.d("setAgreePrivacyPolicy");
                        DeviceUtil.getInstance(mActivity).setAgreePrivacyPolicy();
                        // A skip sends its own observer values, separate from the 1, 2 and 3 sent
                        // on agreement, so listeners can tell a skip from an agree. An unregister
                        // page that skips sends -1.
                        ProtocolObserver.getInstance().updateValue(129);
                    } else if (protocolToastType == PROTOCOL_TOAST_TYPE_LOGIN) {
                        ProtocolObserver.getInstance().updateValue(130);
                    } else {
                        ProtocolObserver.getInstance().updateValue(-1);
                    }
                    Logger.e("finish-2");
                    finish();
                    return;
                }
                // Type 2, or any value other than 0, 1 and 3, sends nothing and leaves the
                // activity open.
                if (type == 1) {
                    // 同意
                    if (protocolToastType == PROTOCOL_TOAST_TYPE_INIT) {
                        Logger.d("setAgreePrivacyPolicy");
                        // Only the init page records the agreement on the device, and it does so
                        // before notifying the observer.
                        DeviceUtil.getInstance(mActivity).setAgreePrivacyPolicy();
                        ProtocolObserver.getInstance().updateValue(1);
                    } else if (protocolToastType == PROTOCOL_TOAST_TYPE_LOGIN) {
                        ProtocolObserver.getInstance().updateValue(2);
                    } else if (protocolToastType == PROTOCOL_TOAST_TYPE_UNGISTER) {
                        LogUtils.i("UA::发送update消息");
                        ProtocolObserver.getInstance().updateValue(3);
                    } else {
                        ProtocolObserver.getInstance().updateValue(-1);
                    }
                    Logger.e("finish-3");
                    finish();
                } else if (type == 0) {
                    // A refusal on the unregister page closes only that page; on any other page it
                    // ends the app.
                    if (protocolToastType == PROTOCOL_TOAST_TYPE_UNGISTER) {
                        mActivity.finish();
                    } else {
                        try {
                            //结束Activity（包括该Activity所在的栈内所有Activity）
                            mActivity.finishAffinity();
                            // The 600 ms delay lets finishAffinity begin tearing down the task
                            // before System.exit kills the process. The exit status is 0 here and
                            // 1 if the teardown threw.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //彻底结束进程
                                    LogUtils.i("finish-----1");
                                    System.exit(0);
                                }
                            }, 600);
                        } catch (Exception e) {
                            LogUtils.i("finish-----2");
                            e.printStackTrace();
                            System.exit(1);
                        }
                    }

                } else if (type == 3) {
                    Logger.e("finish-4");
                    finish();
                }
            } catch (Throwable e) {
                Logger.e("finish-5");
                finish();
            }
        } else {
            Logger.e("finish-6");
            finish();
        }
    }

    /**
     * Every non-exiting close path funnels here, and it closes only the hosting activity.
     */
    private void finish() {
        Logger.e("finish-7");
        mActivity.finish();
    }
}
