/*
 * Collects app, device, network and user details into one query-parameter list and reports events
 * by sending that list as an HTTP GET to a collection endpoint on a background thread. The
 * constructor fills the shared params list with the fixed fields: ids, version, network and
 * operator codes, model, OS release, SDK version and, if stored, BUVID values. Each event method
 * appends its own fields plus an actionname and calls doPostParams, which builds the URL with
 * generateUrl and sends it, logging the response and ignoring network failures. params only grows,
 * so a second event on the same instance sends every field added by earlier events as well.
 */
package com.obratix.android.uo.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.commonlib.buvid.HwIdHelper;
import com.base.commonlib.buvid.PersistEnv;
import com.base.commonlib.buvid.SPUtils;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.utils.DeviceInfo;
import com.obratix.android.uo.utils.FileUtils;
import com.obratix.android.uo.utils.LogUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class BSCollectApi {

    /**
     * Needed by getNetStatus during construction and by every background request afterwards.
     */
    public Context context;

    /**
     * Operator code sent as "operators"; stays "5" unless getNetStatus recognises the provider
     * name.
     */
    public String operator = "5";
    /**
     * Network code sent as "net"; "5" equals OTHER_NET and is kept when there is no active
     * connection or the type is neither mobile nor Wi-Fi.
     */
    public String net = "5";

    /**
     * Stays empty when the device info lacks the key, and generateUrl then leaves the "model" or
     * "pf_ver" key out of the URL.
     */
    public String model = "";
    public String pf_ver = "";

    /**
     * Shared by the constructor and every event method; generateUrl reads it only when the
     * background task runs, not when the event method is called.
     */
    private List<BasicNameValuePair> params;

    private static final String MERCHANT_ID = "merchant_id";
    private static final String APP_ID = "app_id";
    private static final String UID = "uid";
    private static final String UDID = "udid";
    private static final String TYPE = "type";

    private static final String SERVER_ID = "server_id";
    private static final String VER = "ver";
    private static final String CHANNEL_ID = "channel_id";
    private static final String PLATFORM = "platform";
    private static final String NET = "net";
    private static final String OPERATORS = "operators";
    private static final String MODEL = "model";
    private static final String PF_VER = "pf_ver";
    private static final String SDK_VER = "sdk_ver";

    /**
     * Values written to "net" by getNetStatus, chosen from the connection type and mobile subtype.
     */
    private static final String GPRS = "1";
    private static final String _3G = "3";
    private static final String WIFI = "4";
    private static final String OTHER_NET = "5";

    /**
     * Also used as the fixed "type" value in the constructor, not only as a network code.
     */
    private static final String EDGE = "2";

    /**
     * Values written to "operators" when the provider name matches exactly.
     */
    private static final String CHINA_MOBILE = "1";
    private static final String CHINA_UNICOM = "2";
    private static final String CHINA_TELCOM = "3";

    private static final String LJCHANNEL_LABEL = "lengjing_channel_label";

    /**
     * Base of every request URL; generateUrl appends "/?" and the encoded pairs.
     */
    private static final String COLLECT_URL = "https://infoc.example";

    private static final String ACTIONNAME = "actionname";

    /**
     * Public parameter keys, for use by callers as well as the event methods below.
     */
    public static final String CODE = "code";
    public static final String MESSAGE = "message";
    public static final String RES = "res";
    public static final String ACCOUNT = "account";
    public static final String USERNAME = "username";
    public static final String ROLE_NAME = "role_name";
    public static final String ROLE = "role";
    public static final String ROLE_ID = "role_id";
    public static final String GAME_ROLE_NAME = "game_role_name";
    public static final String GAME_ROLE_ID = "game_role_id";
    public static final String SERVER_NAME = "server_name";
    public static final String SUBJECT = "subject";
    public static final String OUT_TRADE_NO = "out_trade_no";
    public static final String TOTAL_FEE = "total_fee";
    public static final String GAME_MONEY = "game_money";

    /**
     * Keys for the BUVID pair, added only when a stored value exists.
     */
    public static final String CUR_BUVID = "cur_buvid";
    public static final String OLD_BUVID = "old_buvid";

    /**
     * Created in getNetStatus; its JSON supplies the provider name, model and OS release.
     */
    private DeviceInfo deviceInfo;

    public BSCollectApi(Context context, String serverId, String uid){
        String merchant_id = BSGameInfo.getInstance().cpId;
        String app_id = BSGameInfo.getInstance().appId;
        // type and platform are fixed codes reused from the network constants: "2" and "3".
        String utype = EDGE;
        String platform = _3G;
        String channel_id = BSGameInfo.getInstance().channelId;
        String ver = getAppVersion(context);
        String udid = getUdid(context);

        this.context = context;
        params = new LinkedList<>();
        // Must run after this.context is set and before the net, operators, model and pf_ver pairs
        // are added, because those pairs copy the fields it fills.
        getNetStatus();

        params.add(new BasicNameValuePair(SERVER_ID,serverId));
        params.add(new BasicNameValuePair(MERCHANT_ID, merchant_id));
        params.add(new BasicNameValuePair(APP_ID, app_id));
        params.add(new BasicNameValuePair(UID, uid));
        params.add(new BasicNameValuePair(UDID, udid));
        params.add(new BasicNameValuePair(TYPE, utype));
        params.add(new BasicNameValuePair(VER, ver));
        params.add(new BasicNameValuePair(CHANNEL_ID, channel_id));
        params.add(new BasicNameValuePair(PLATFORM, platform));

        params.add(new BasicNameValuePair(NET,net));
        params.add(new BasicNameValuePair(OPERATORS, operator));
        params.add(new BasicNameValuePair(MODEL, model));
        params.add(new BasicNameValuePair(PF_VER, pf_ver));
        params.add(new BasicNameValuePair(SDK_VER, "3.2.0"));
        // BUVID 采集
        PersistEnv persistEnv = SPUtils.getBuvid(context);
        // Without a stored PersistEnv neither BUVID key is added; null values inside it are
        // dropped later by generateUrl.
        if (persistEnv != null) {
            params.add(new BasicNameValuePair(OLD_BUVID, persistEnv.oldBuvid));
            params.add(new BasicNameValuePair(CUR_BUVID, persistEnv.curBuvid));
        }
    }

    /**
     * Cached for the whole process and shared by every instance.
     */
    private static String udid;

    private static String getUdid(Context context){
        // A null result from HwIdHelper is not cached, so the lookup is retried by the next
        // constructor call.
        if(udid == null){
            udid = HwIdHelper.getHwId(context);
        }
        return udid;
    }

    /**
     * message is added before the other login fields, so it appears earlier in the URL.
     */
    public void login(int res, String account, int code, String message){
        params.add(new BasicNameValuePair(MESSAGE, message));
        login(res, account, code);
    }

    public void login(int res, String account, int code){
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        params.add(new BasicNameValuePair(ACCOUNT, account));
        params.add(new BasicNameValuePair(CODE, String.valueOf(code)));
        params.add(new BasicNameValuePair(ACTIONNAME, "login"));

        doPostParams();
    }

    /**
     * error must be non-null, since both its message and its code are read.
     */
    public void license(int res, ObraTixError error){
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        params.add(new BasicNameValuePair(MESSAGE, error.getErrorMessage()));
        params.add(new BasicNameValuePair(CODE, String.valueOf(error.getErrorCode())));
        params.add(new BasicNameValuePair(ACTIONNAME, "license"));
        doPostParams();
    }

    /**
     * Reports activation only once per installation: a non-empty "collectApi_activate" file marks
     * it as done.
     */
    public void activate() {
        String activate_res = FileUtils.readFileData(context, "collectApi_activate");
        if (!TextUtils.isEmpty(activate_res) ) {
            return;
        }
        // Added before the task starts, so a skipped activation adds nothing to params.
        params.add(new BasicNameValuePair(ACTIONNAME, "activate"));

        // Same request as doPostParams, but it writes the marker file after a successful send.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String url = generateUrl();
                HttpGet httpRequest = new HttpGet(url);
                httpRequest.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                try {
                    String rsp = HttpManager.executeForString(context, httpRequest);
                    LogUtils.d(rsp);
                    // Reached only when executeForString returns without throwing, so a failed
                    // attempt leaves no marker and is retried on the next activate call.
                    FileUtils.writeFileData(context, "collectApi_activate", "activate");
                } catch (IOException e) {
                    // ignore exception
                } catch (HttpException e) {
                    // ignore exception
                }
                return null;
            }
        }.execute();
    }

    public void channelId(int res, String account, int code){
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        params.add(new BasicNameValuePair(ACCOUNT, account));
        params.add(new BasicNameValuePair(CODE, String.valueOf(code)));
        params.add(new BasicNameValuePair(ACTIONNAME, "channelId"));
        doPostParams();
    }

    /**
     * code is either a ObraTixError, which supplies both code and message, or any other object
     * sent through String.valueOf, so null becomes the text "null".
     */
    public void pay(int res, String total_fee, String account, String role_name, String game_money, String tradeNo, String goods, Object code){
        // An ObraTixError supplies both code and message; any other object gives only a code, and
        // null is sent as the text "null".
        if(code instanceof ObraTixError){
            params.add(new BasicNameValuePair(CODE,String.valueOf(((ObraTixError) code).getErrorCode())));
            params.add(new BasicNameValuePair(MESSAGE, ((ObraTixError) code).getErrorMessage()));
        }else{
            params.add(new BasicNameValuePair(CODE,String.valueOf(code)));
        }
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        // String.valueOf on a null String gives "null", so total_fee is sent with that text
        // instead of being dropped as empty; game_money below behaves the same.
        params.add(new BasicNameValuePair(TOTAL_FEE, String.valueOf(total_fee)));
        params.add(new BasicNameValuePair(OUT_TRADE_NO, tradeNo));
        params.add(new BasicNameValuePair(USERNAME,account));
        params.add(new BasicNameValuePair(ROLE,role_name));
        params.add(new BasicNameValuePair(SUBJECT,goods));
        params.add(new BasicNameValuePair(GAME_MONEY, String.valueOf(game_money)));
        params.add(new BasicNameValuePair(ACTIONNAME, "pay"));
        doPostParams();
    }

    public void singlepay(int res, String account, String role_name, String product_id, String goods, Object code){
        if(code instanceof ObraTixError){
            params.add(new BasicNameValuePair(CODE,String.valueOf(((ObraTixError) code).getErrorCode())));
            params.add(new BasicNameValuePair(MESSAGE, ((ObraTixError) code).getErrorMessage()));
        }else{
            params.add(new BasicNameValuePair(CODE,String.valueOf(code)));
        }
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        // The product id is sent under the out_trade_no key, as pay does with its trade number.
        params.add(new BasicNameValuePair(OUT_TRADE_NO, product_id));
        params.add(new BasicNameValuePair(USERNAME,account));
        params.add(new BasicNameValuePair(ROLE,role_name));
        params.add(new BasicNameValuePair(SUBJECT,goods));
        params.add(new BasicNameValuePair(ACTIONNAME, "singlePay"));
        doPostParams();
    }

    public void queryHistory(int res, String account, String next_page, Object code){
        if(code instanceof ObraTixError){
            params.add(new BasicNameValuePair(CODE,String.valueOf(((ObraTixError) code).getErrorCode())));
            params.add(new BasicNameValuePair(MESSAGE, ((ObraTixError) code).getErrorMessage()));
        }else{
            params.add(new BasicNameValuePair(CODE,String.valueOf(code)));
        }
        params.add(new BasicNameValuePair(RES, String.valueOf(res)));
        // Sent under the literal key "TOKEN"; the account is sent under the "role" key.
        params.add(new BasicNameValuePair("TOKEN",next_page));
        params.add(new BasicNameValuePair(ROLE,account));
        params.add(new BasicNameValuePair(ACTIONNAME, "queryHistory"));
        doPostParams();
    }

    public void notify(String account, String server_name, String role_id, String role_name){
        params.add(new BasicNameValuePair(ACTIONNAME, "game_zone"));
        params.add(new BasicNameValuePair(ACCOUNT, account));
        params.add(new BasicNameValuePair(SERVER_NAME, server_name));
        params.add(new BasicNameValuePair(GAME_ROLE_ID, role_id));
        params.add(new BasicNameValuePair(GAME_ROLE_NAME, role_name));
        doPostParams();
    }

    /**
     * Sends every field collected so far under a caller-chosen action name.
     */
    public void actionNameUpload(String actionName){
        params.add(new BasicNameValuePair(ACTIONNAME,actionName));
        doPostParams();
    }

    public void createRole(String user_id,String server_id, String role_id, String role_name){
        params.add(new BasicNameValuePair(ACTIONNAME, "create_role"));
        // uid and server_id were already added by the constructor, so the URL then carries each
        // key twice, constructor values first.
        params.add(new BasicNameValuePair(UID,user_id));
        params.add(new BasicNameValuePair(SERVER_ID,server_id));
        params.add(new BasicNameValuePair(ROLE_ID,role_id));
        params.add(new BasicNameValuePair(ROLE_NAME,role_name));
        doPostParams();
    }

    /**
     * Fire-and-forget: the response is only logged, IO and HTTP errors are swallowed, and callers
     * get no result.
     */
    private void doPostParams() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                String url = generateUrl();
                HttpGet httpRequest = new HttpGet(url);
                httpRequest.addHeader("User-Agent", "Mozilla/5.0 UO-SDK-Client");
                try {
                    String rsp = HttpManager.executeForString(context, httpRequest);
                    LogUtils.d(rsp);
                } catch (IOException e) {
                    // ignore exception
                } catch (HttpException e) {
                    // ignore exception
                }
                return null;
            }
        }.execute();
    }

    private String generateUrl() {
        String url = COLLECT_URL+"/?";
        try {
            for (BasicNameValuePair p : params) {
                String name = p.getName();
                String value = p.getValue();
                // Empty values are skipped, so an empty field leaves its key out of the URL
                // instead of sending "key=".
                if (value == null || value.length() == 0)
                    continue;
                url +=name + "=" + URLEncoder.encode(value, "utf-8") + "&";
            }
            // Removes the last separator. If every value was skipped the URL ends with "?", which
            // is left as it is.
            if (url.endsWith("&") && url.length() >= 2)
                url = url.substring(0, url.length() - 1);
        } catch (UnsupportedEncodingException e) {

        }
        return url;
    }

    /**
     * Returns "" when the package cannot be found; a null versionName is returned as null, and
     * generateUrl then drops "ver".
     */
    private static String getAppVersion(Context context) {
        String appVersion = "";
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return appVersion;
    }

    /**
     * Fills operator, model and pf_ver from DeviceInfo, then net from the active connection, and
     * leaves the defaults where data is missing.
     */
    private void getNetStatus() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();// 返回当前活动的活动操作信息，如果没有网络就连接，这个函数将返回null。调用需要的许可Access Network State。

        deviceInfo = new DeviceInfo(context);
        JSONObject info = deviceInfo.getDeviceInfo();
        String providersName = "UNKNOWN";
        try{
            // The key is read exactly as written, including the trailing space; a missing key or
            // null info throws, the exception is caught, and "UNKNOWN" is kept.
            providersName = info.getString("ProvidersName ");
        }catch(Exception e){

        }
        // Any other provider name leaves operator at "5".
        if (!providersName.equals("UNKNOWN")) {
            if (providersName.equals("CHINA_MOBILE")) {
                operator = CHINA_MOBILE;
            } else if (providersName.equals("CHINA_UNICOM")) {
                operator = CHINA_UNICOM;
            } else if (providersName.equals("CHINA_TELCOM")) {
                operator = CHINA_TELCOM;
            }
        }

        try{
            model = info.getString("model");
        }catch(Exception e){

        }

        try{
            pf_ver = info.getString("release");
        }catch(Exception e){

        }

        // Device fields are read before this check, so model and pf_ver are filled even with no
        // connection, while net stays "5".
        if (activeNetInfo == null || !activeNetInfo.isConnectedOrConnecting()) {
            return;
        }
        int netType = activeNetInfo.getType();
        switch (netType) {
            case ConnectivityManager.TYPE_MOBILE:// 如果网络类型为移动网络
                // Subtypes not listed, for example LTE, fall to the default and give OTHER_NET.
                int subtype = activeNetInfo.getSubtype();
                switch (subtype) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                        net = GPRS;
                        break;
                    case TelephonyManager.NETWORK_TYPE_EDGE:// 是否为Edge网络
                        net = EDGE;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        net =_3G;
                        break;
                    // CDMA is mapped explicitly to the same code as the default.
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        net = OTHER_NET;
                        break;
                    default:
                        net = OTHER_NET;
                        break;
                }
                break;
            // Other connection types leave net at its default "5".
            case ConnectivityManager.TYPE_WIFI:// 如果网络类型的WIFI
                net = WIFI;
                break;
        }
    }

}
