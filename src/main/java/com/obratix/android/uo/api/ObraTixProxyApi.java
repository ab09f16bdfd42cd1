/*
 * Each public call starts from commonParams, adds its own fields and goes through request. request
 * adds a signature when none is present and hands the list to post. post wraps one domain's
 * attempt in a BSGameAuthOperation and starts it with execute(0, domains). The caller gets back
 * the parsed JSON answer and reads it with opt getters, so absent fields become "", 0 or false,
 * never an exception.
 */
package com.obratix.android.uo.api;

import android.content.Context;
import android.os.Bundle;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.model.HistoryOrderModel;
import com.obratix.android.uo.model.OrderModel;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.model.User;
import com.obratix.android.uo.model.UserParam;
import com.obratix.android.uo.utils.AppUtil;
import com.obratix.android.uo.utils.SignUtils;
import com.obratix.android.uo.utils.UONetUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's calls: signed form POSTs to {domain}/api/client/{call} over Constants.httpList,
 * moving to the next domain when one fails. An answer whose code is not 0 throws
 * ObraTixProxyApiException with the server's code and message.
 */
public class ObraTixProxyApi {

    /**
     * Prefix joined with the call name, e.g. "order.create" becomes "/api/client/order.create".
     */
    private static final String PATH = "/api/client/";

    public static ProtocolModel getUserPrivacyProtocol(Context context) throws ObraTixProxyApiException {
        return ProtocolModel.fromJson(request(context, "protocol", commonParams(context)));
    }

    /**
     * The channel account's login parameters, signed.
     */
    public static List<BasicNameValuePair> getLoginParams(Context context, UserParam userParam) {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("uid", userParam.channelUID));
        params.add(new BasicNameValuePair("session_id", userParam.channelToken));
        params.add(new BasicNameValuePair("uname", userParam.channelUName));
        // Signed here, so request finds "sign" and posts the list unchanged instead of signing
        // again.
        SignUtils.addSign(params);
        return params;
    }

    /**
     * Exchanges the channel account for the platform user (id, token, age).
     */
    public static User getOpenId(Context context, UserParam userParam) throws ObraTixProxyApiException {
        JSONObject json = request(context, "login.openid", getLoginParams(context, userParam));
        // The platform uid comes from the answer, while the channel uid, token and name are copied
        // from the request's UserParam.
        User user = new User(json.optString("uid"), userParam.channelUID, userParam.channelToken, userParam.channelUName);
        user.channelID = BSGameInfo.getInstance().channelId;
        user.user_token = json.optString("access_token");
        user.age = json.optInt("age");
        user.auth_stats = json.optInt("auth_stats");
        user.server_time = json.optLong("server_time");
        return user;
    }

    /**
     * Creates the order on the server and fills its bs_trade_no.
     */
    public static void createOrder(Context context, String userToken, OrderModel order) throws ObraTixProxyApiException {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("access_token", userToken));
        params.add(new BasicNameValuePair("uid", order.uid));
        params.add(new BasicNameValuePair("username", order.username));
        params.add(new BasicNameValuePair("role", order.role));
        params.add(new BasicNameValuePair("role_id", order.roleId));
        params.add(new BasicNameValuePair("zone_id", order.zoneId));
        params.add(new BasicNameValuePair("total_fee", String.valueOf(order.total_fee)));
        params.add(new BasicNameValuePair("game_money", String.valueOf(order.game_money)));
        params.add(new BasicNameValuePair("out_trade_no", order.cp_out_trade_no));
        // The game's product_id is used when set; otherwise uo_product_id.
        params.add(new BasicNameValuePair("product_id", order.product_id != null ? order.product_id : order.uo_product_id));
        params.add(new BasicNameValuePair("subject", order.subject));
        params.add(new BasicNameValuePair("extension_info", order.extension_info));
        params.add(new BasicNameValuePair("notify_url", order.notify_url));
        params.add(new BasicNameValuePair("order_sign", order.channel_sign));
        JSONObject json = request(context, "order.create", params);
        // Writes into the caller's order; an answer without order_no leaves it "".
        order.bs_trade_no = json.optString("order_no");
    }

    /**
     * One page of the user's orders; the list, has_more and the next page's token.
     */
    public static Bundle queryHistoryOrder(Context context, String userToken, int queryPeriod, String pageToken,
                                           int maxResults, List<HistoryOrderModel> into) throws ObraTixProxyApiException {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("access_token", userToken));
        params.add(new BasicNameValuePair("query_period", String.valueOf(queryPeriod)));
        params.add(new BasicNameValuePair("max_results", String.valueOf(maxResults)));
        params.add(new BasicNameValuePair("page_token", pageToken));
        JSONObject json = request(context, "order.history", params);
        // A missing or non-array "list" adds nothing. Items are appended to the caller's list,
        // which is not cleared first.
        JSONArray list = json.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            into.add(HistoryOrderModel.fromJson(list.optJSONObject(i)));
        }
        Bundle bundle = new Bundle();
        // has_more absent gives false and next_page_token absent gives "".
        bundle.putBoolean("has_more", json.optBoolean("has_more"));
        bundle.putString("next_page_token", json.optString("next_page_token"));
        return bundle;
    }

    public static String initUnregisterAccount(Context context, String userToken) throws ObraTixProxyApiException {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("access_token", userToken));
        return request(context, "unregister.init", params).optString("ret");
    }

    public static Bundle applyUnregisterAccount(Context context, String userToken) throws ObraTixProxyApiException {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("access_token", userToken));
        JSONObject json = request(context, "unregister.apply", params);
        Bundle bundle = new Bundle();
        bundle.putString("tips", json.optString("tips"));
        bundle.putString("voucher_no", json.optString("voucher_no"));
        // close_time is a long and is 0 when absent.
        bundle.putLong("close_time", json.optLong("close_time"));
        return bundle;
    }

    /**
     * The whole answer, "code" included, goes back; callers pick out the fields they need.
     */
    public static JSONObject getHotConfig(Context context) throws ObraTixProxyApiException {
        return request(context, "hot_config", commonParams(context));
    }

    public static JSONObject getConfig(Context context) throws ObraTixProxyApiException {
        return request(context, "config", commonParams(context));
    }

    public static void report(Context context, String usage, List<BasicNameValuePair> extra) throws ObraTixProxyApiException {
        List<BasicNameValuePair> params = commonParams(context);
        params.add(new BasicNameValuePair("usage", usage));
        if (extra != null) {
            // Added before signing, because request signs after every field is in.
            params.addAll(extra);
        }
        request(context, "report", params);
    }

    /**
     * The game's ids, the SDK and app versions and a timestamp, which every call carries.
     */
    static List<BasicNameValuePair> commonParams(Context context) {
        // Every value comes from the BSGameInfo singleton, so it must be loaded before any call,
        // as GameSdkProxy.init and doReport do.
        BSGameInfo info = BSGameInfo.getInstance();
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("game_id", info.appId));
        params.add(new BasicNameValuePair("merchant_id", info.cpId));
        params.add(new BasicNameValuePair("server_id", info.serverId));
        params.add(new BasicNameValuePair("channel_id", info.channelId));
        params.add(new BasicNameValuePair("sdk_ver", Constants.SDK_VER));
        params.add(new BasicNameValuePair("version", AppUtil.getAppVersionName(context)));
        // Milliseconds taken when the list is built, so each call's parameters, and so its
        // signature, differ.
        params.add(new BasicNameValuePair("timestamp", String.valueOf(System.currentTimeMillis())));
        return params;
    }

    /**
     * Signs the parameters (unless signed already) and posts them to each domain in turn.
     */
    static JSONObject request(Context context, String call, List<BasicNameValuePair> params)
            throws ObraTixProxyApiException {
        return request(context, PATH + call, params, Constants.httpList);
    }

    static JSONObject request(Context context, String path, List<BasicNameValuePair> params, LinkedList<String> domains)
            throws ObraTixProxyApiException {
        // Scans the whole list; one "sign" anywhere, such as the one getLoginParams adds, skips
        // signing.
        boolean signed = false;
        for (BasicNameValuePair param : params) {
            signed |= "sign".equals(param.getName());
        }
        if (!signed) {
            SignUtils.addSign(params);
        }
        return post(domains, path, params);
    }

    private static JSONObject post(LinkedList<String> domains, final String path, final List<BasicNameValuePair> params)
            throws ObraTixProxyApiException {
        return new BSGameAuthOperation<JSONObject>() {
            @Override
            public JSONObject doRequest(String domain) throws ObraTixProxyApiException, HttpException, IOException {
                // The domain is joined directly with the path, so domains must not end in a slash.
                HttpPost post = new HttpPost(domain + path);
                UONetUtil.addCommonHeaders(post);
                // The signed parameters are sent as a UTF-8 form body.
                post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                // HttpException and IOException from HttpManager pass straight to
                // BSGameAuthOperation.
                String rsp = HttpManager.executeForString(null, post);
                JSONObject json;
                try {
                    json = new JSONObject(rsp);
                } catch (JSONException e) {
                    // A body that is not JSON becomes CODE_SERVER_ERROR with a fixed message.
                    throw new ObraTixProxyApiException(ObraTixProxyApiException.CODE_SERVER_ERROR, "服务端错误");
                }
                // An answer without "code" counts as E_FAIL, so it fails rather than passing as
                // success.
                int code = json.optInt("code", ObraTixProxyApiException.E_FAIL);
                if (code != ObraTixProxyApiException.S_OK) {
                    throw new ObraTixProxyApiException(code, json.optString("message"));
                }
                return json;
            }
        }.execute(0, domains);
    }
}
