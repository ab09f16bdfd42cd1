/*
 * Fixed codes and ready-made errors for login and pay: each factory returns a new ObraTixError
 * pairing one constant with its Chinese message.
 */
package com.obratix.android.uo;

/**
 * The SDK's own login and pay outcomes that are not server answers.
 */
public class ObraTixErrorCode {

    /**
     * Login codes sit in the -11xxx range and pay codes in -12xxx; AbsGameSdk's -11004 falls in
     * the login range too.
     */
    public static final int LOGIN_FAILED = -11001;
    public static final int LOGIN_CANCELLED = -11002;
    public static final int PAY_FAILED = -12001;
    public static final int PAY_CANCELLED = -12002;

    public static ObraTixError loginFailed() {
        return new ObraTixError(LOGIN_FAILED, "登录失败");
    }

    public static ObraTixError loginCancelled() {
        return new ObraTixError(LOGIN_CANCELLED, "取消登录");
    }

    public static ObraTixError payFailed() {
        return new ObraTixError(PAY_FAILED, "支付失败");
    }

    public static ObraTixError payCancelled() {
        return new ObraTixError(PAY_CANCELLED, "取消支付");
    }
}
