/*
 * Checked exception that carries a numeric code beside the message; the constructors without a
 * code leave mCode at E_FAIL (1).
 */
package com.obratix.android.uo.api;

public class ObraTixProxyApiException extends Exception {

	public static final int S_OK = 0;
	public static final int E_FAIL = 1;

	public static final int CODE_ACCOUNT_HAS_CLOSE = 500100;
	public static final int CODE_ACCOUNT_CLOSING = 500101;
	public static final int CODE_ACCOUNT_CLOSE_CANCEL = 500109;

	/**
	 * Negative codes are set by BSGameAuthOperation for no-network, HTTP 4xx or unparsed, and HTTP
	 * 5xx failures.
	 */
	public static final int CODE_NO_NETWORK = -1;
	public static final int CODE_CLIENT_ERROR = -400;
	public static final int CODE_SERVER_ERROR = -500;

	private static final long serialVersionUID = 1L;

	public int mCode = E_FAIL;

	public ObraTixProxyApiException(int code) {
		mCode = code;
	}

	public ObraTixProxyApiException(int code, String detailMessage) {
		super(detailMessage);
		mCode = code;
	}

	public ObraTixProxyApiException(String detailMessage) {
		super(detailMessage);
	}

	public ObraTixProxyApiException(Throwable throwable) {
		super(throwable);
	}
	
	/**
	 * Returns the same text for every code; the parameter is not consulted.
	 */
	public static String getErrorMessage(int code) {
		return "未知错误";
	}
	

}
