// Stand-in for the Mi channel SDK's platform (sign-in, billing, exit); the real one can't be had.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

/**
 * Answers on the main thread as the channel would. Login answers with the account the run set
 * (setAccount) and a fresh session, or with the code a test set (setLoginResult). Pay answers
 * unpaid (-18003) unless a test's own call set another result (setPayResult). Exit answers 10001,
 * the player's confirmation.
 */
public class MiCommplatform {

    public static final int PAY_UNPAID = -18003;
    public static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private boolean userAgreed;
    private String uid = "1000001";
    private String nickname = "player";
    private int loginResult = 0;
    private int payResult = PAY_UNPAID;
    private int sessions;
    private MiBuyInfo lastBuyInfo;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }

    public void setAccount(String uid, String nickname) {
        this.uid = uid;
        this.nickname = nickname;
    }

    public void setLoginResult(int code) {
        loginResult = code;
    }

    public void setPayResult(int code) {
        payResult = code;
    }

    /** The last order the channel was asked to pay. */
    public MiBuyInfo getLastBuyInfo() {
        return lastBuyInfo;
    }

    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        if (!userAgreed) {
            throw new IllegalStateException("onUserAgreed must be called before miLogin");
        }
        final int code = loginResult;
        final MiAccountInfo account = code == 0
                ? new MiAccountInfo(uid, "session-" + uid + "-" + (++sessions), nickname) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, account);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        if (buyInfo.getCpOrderId() == null || buyInfo.getCpOrderId().isEmpty() || buyInfo.getAmount() <= 0) {
            throw new IllegalArgumentException("cpOrderId and a positive amount are required");
        }
        lastBuyInfo = buyInfo;
        final int code = payResult;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
