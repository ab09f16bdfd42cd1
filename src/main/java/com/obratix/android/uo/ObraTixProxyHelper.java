/*
 * Runs the SDK's server calls on AsyncTask's shared thread pool and hands their results to
 * listeners on the main thread. Each public method takes the application Context from the Activity
 * first, so the worker never uses the Activity itself. It then wraps one ObraTixProxyApi call in a
 * Call and passes it to background. A Call that succeeds posts its own result through main. When
 * the API throws ObraTixProxyApiException, background logs it and, if a Failure was given, posts
 * an ObraTixError with the same code and message to the main thread. The two config fetches and
 * doReport pass no Failure, so their errors are only logged.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.base.trackingdata.Track;
import com.obratix.android.uo.api.ObraTixProxyApi;
import com.obratix.android.uo.api.ObraTixProxyApiException;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.callback.OrderListCallbackListener;
import com.obratix.android.uo.callback.UserListener;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.CloudStorageUtil;
import com.obratix.android.uo.utils.LogUtils;
import com.obratix.android.uo.utils.SPUtils;
import com.obratix.android.uo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server calls the SDK makes from its screens and channel: each runs off the main thread and
 * answers its listener on the main thread.
 */
public class ObraTixProxyHelper {

    /**
     * The worker-side body. It may throw ObraTixProxyApiException, which background turns into a
     * Failure callback; on success it must post its own result with main, because background
     * delivers nothing.
     */
    private interface Call {
        void run() throws ObraTixProxyApiException;
    }

    /**
     * Receives the error on the main thread; background accepts null here, in which case the error
     * is logged and dropped.
     */
    private interface Failure {
        void onFailed(ObraTixError error);
    }

    private static void background(final Call call, final Failure failure) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    call.run();
                } catch (final ObraTixProxyApiException e) {
                    // Logged before the null check, so a call with no Failure still leaves a trace
                    // of the code and message.
                    LogUtils.e("server call failed: " + e.mCode + " " + e.getMessage());
                    if (failure != null) {
                        // The ObraTixError is built inside the posted runnable, so it is created
                        // and delivered on the main looper, where listeners may touch the UI.
                        main(new Runnable() {
                            @Override
                            public void run() {
                                failure.onFailed(new ObraTixError(e.mCode, e.getMessage()));
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * A new Handler on the main looper each time; post queues the runnable, so even when called
     * from the main thread it runs later, not inline.
     */
    private static void main(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Fetches the hot config; the server list it names goes to the front of Constants.httpList.
     * Its send strategy (TrackConstants.TRACK_CONFIG when it has none, or the call fails) turns
     * the tracking upload on or off.
     */
    public static void getUoSdkHotConfig(final Activity activity) {
        final Context context = activity.getApplicationContext();
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                JSONObject config;
                // If the request fails, tracking is still set from the built-in
                // TrackConstants.TRACK_CONFIG through switchTracking(null). The exception is then
                // rethrown so background logs it.
                try {
                    config = ObraTixProxyApi.getHotConfig(context);
                } catch (ObraTixProxyApiException e) {
                    switchTracking(null);
                    throw e;
                }
                // optString gives "" for a missing key, so an absent or empty domains entry leaves
                // Constants.httpList as it was.
                String domains = config.optString("domains");
                if (!TextUtils.isEmpty(domains)) {
                    Constants.setHttpList(domains);
                }
                // A missing strategy key also gives "", which switchTracking treats like null and
                // so falls back to the built-in config.
                switchTracking(config.optString(TrackConstants.KEY_TRACK_CONFIG));
            }
        }, null);
    }

    /**
     * logState "1" in the strategy's trackData starts the upload of tracked events (and the
     * tracking config request); anything else stops it.
     */
    static void switchTracking(String trackConfig) {
        try {
            // For example, trackConfig "" parses TRACK_CONFIG. A strategy lacking
            // baseCmptConfigNew or trackData makes getJSONObject throw JSONException; that is
            // logged and Track is not touched.
            JSONObject trackData = new JSONObject(TextUtils.isEmpty(trackConfig) ? TrackConstants.TRACK_CONFIG : trackConfig)
                    .getJSONObject("baseCmptConfigNew").getJSONObject("trackData");
            // Only the middle argument varies: logState "1" gives true, while "0", a missing value
            // ("") or anything else gives false.
            Track.resetSwitchState(true, "1".equals(trackData.optString("logState")), false);
        } catch (JSONException e) {
            LogUtils.e("track config: " + e.getMessage());
        }
    }

    /**
     * Fetches the SDK config and saves its heartbeat (DC) switch, which StringUtils.needUpdate reads.
     */
    public static void getUoSdkConfig(final Activity activity) {
        final Context context = activity.getApplicationContext();
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                JSONObject config = ObraTixProxyApi.getConfig(context);
                // dc_switch 1 stores true; 0, a missing key (optInt gives 0) or any other number
                // stores false. A failed request never reaches put, so the stored value stays as
                // it was.
                SPUtils.put(context, StringUtils.KEY_DC_SWITCH, config.optInt("dc_switch") == 1);
            }
        }, null);
    }

    /**
     * Exchanges the channel account for the platform user: onLoginSuccess with the user, or
     * onLoginFailed with the server's code. Cloud archives register with the same account.
     */
    public static void doGetBSOpenId(final Activity activity, final UserListener listener, final UserParam userParam) {
        final Context context = activity.getApplicationContext();
        // This runs on the calling thread before the request starts, so cloud storage gets the
        // account even when the login later fails.
        CloudStorageUtil.getInstance().syncUserParam(userParam);
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                final User user = ObraTixProxyApi.getOpenId(context, userParam);
                main(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoginSuccess(user);
                    }
                });
            }
        }, new Failure() {
            @Override
            public void onFailed(ObraTixError error) {
                listener.onLoginFailed(error);
            }
        });
    }

    /**
     * Fetches one page of the user's orders with the user's access token and passes the list,
     * has_more and next_page_token to the listener on the main thread.
     */
    public static void queryHistoryOrder(final Activity activity, final User user, final int queryPeriod,
                                         final String pageToken, final int maxResults,
                                         final OrderListCallbackListener listener) {
        final Context context = activity.getApplicationContext();
        // A null user fails at once, on the calling thread and without a request, with
        // ObraTixErrorCode.loginFailed().
        if (user == null) {
            listener.onFailed(ObraTixErrorCode.loginFailed());
            return;
        }
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                // The API fills this list while parsing and returns only the paging values in the
                // Bundle; both are read on the main thread.
                final List<HistoryOrderModel> orders = new ArrayList<>();
                final Bundle page = ObraTixProxyApi.queryHistoryOrder(context, user.user_token, queryPeriod,
                        pageToken, maxResults, orders);
                main(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(orders, page.getBoolean("has_more"), page.getString("next_page_token"));
                    }
                });
            }
        }, new Failure() {
            @Override
            public void onFailed(ObraTixError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Tells the server of a host event (such as the splash callback); the answer is not used.
     */
    public static void doReport(final Activity activity, final String usage, final Map<String, String> extra) {
        final Context context = activity.getApplicationContext();
        // the splash reports before the game's init: its ids come from the meta-data now
        BSGameInfo.load(context);
        // No Failure is given, so a failed report is only logged and the caller is never told.
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                List<BasicNameValuePair> params = new ArrayList<>();
                // extra may be null. Its entries are added in the map's own iteration order and
                // then go after "usage" in the request.
                if (extra != null) {
                    for (Map.Entry<String, String> e : extra.entrySet()) {
                        params.add(new BasicNameValuePair(e.getKey(), e.getValue()));
                    }
                }
                ObraTixProxyApi.report(context, usage, params);
            }
        }, null);
    }

    /**
     * The account-closing notice; the Bundle's "ret" holds its text.
     */
    public static void initUnregisterAccount(final Activity activity, final CallbackListener listener, final String userToken) {
        final Context context = activity.getApplicationContext();
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                // The API returns a plain String, so it is wrapped in a Bundle to fit
                // CallbackListener.onSuccess.
                final Bundle bundle = new Bundle();
                bundle.putString("ret", ObraTixProxyApi.initUnregisterAccount(context, userToken));
                main(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(bundle);
                    }
                });
            }
        }, new Failure() {
            @Override
            public void onFailed(ObraTixError error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Applies to close the account; the Bundle holds "tips", "voucher_no" and the long "close_time".
     */
    public static void applyUnregisterAccount(final Activity activity, final String userToken, final CallbackListener listener) {
        final Context context = activity.getApplicationContext();
        background(new Call() {
            @Override
            public void run() throws ObraTixProxyApiException {
                // The Bundle is built by the API layer; a field missing from the answer arrives as
                // "" or 0L.
                final Bundle bundle = ObraTixProxyApi.applyUnregisterAccount(context, userToken);
                main(new Runnable() {
                    @Override
                    public void run() {
                        listener.onSuccess(bundle);
                    }
                });
            }
        }, new Failure() {
            @Override
            public void onFailed(ObraTixError error) {
                listener.onFailed(error);
            }
        });
    }
}
