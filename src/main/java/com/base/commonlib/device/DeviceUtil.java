/*
 * Keeps one DeviceUtil per application context and answers every attribute getter through value
 * with an attribute code. value returns "" for blocked codes and for privacy-gated codes before
 * agreement. Otherwise it serves the cached string for CACHE, or calls read and stores the result.
 * read maps each code to its source. The buvid and bd_id are generated on first need and kept in
 * SPUtils, so they survive restarts. getNetworkType turns the network string into its index in
 * NETWORK_TYPES.
 */
package com.base.commonlib.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.base.commonlib.buvid.PersistEnv;
import com.base.commonlib.buvid.SPUtils;
import com.base.commonlib.udid.IdEnvironmentManager;
import com.base.trackingdata.utils.NetworkUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Device ids and attributes for the SDK. An attribute in the server's blocklist
 * (AttriBlackHelper) reads as "" (network type 0). Device ids and the carrier read as "" until
 * setAgreePrivacyPolicy. CACHE keeps the first value read; REAL_TIME reads again.
 */
public class DeviceUtil {
    private static final String KEY_CONFIG_INFO = "attri_config_info";
    private static final String KEY_BD_ID = "bd_id";
    /**
     * getNetworkType's codes are the indexes here: 0 none, 1 wifi, 2-5 for 2G-5G, 6 other mobile.
     */
    private static final List<String> NETWORK_TYPES = Arrays.asList("none", "wifi", "2g", "3g", "4g", "5g", "mobile");

    /**
     * Replaced whenever getInstance sees another context, and the new instance starts with an
     * empty cache and the privacy flag off.
     */
    private static DeviceUtil sInstance;

    private final Context mContext;
    private final Map<Integer, String> mCache = new ConcurrentHashMap<>();
    /**
     * Volatile so that agreement set on one thread is seen by reads on any other.
     */
    private volatile boolean mAgreePrivacyPolicy;

    private DeviceUtil(Context context) {
        mContext = context;
        // Every new instance initializes IdEnvironmentManager again with its own context.
        IdEnvironmentManager.init(context);
    }

    public static synchronized DeviceUtil getInstance(Context context) {
        // The application context is preferred; if there is none, the given context is used.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (sInstance == null || sInstance.mContext != appContext) {
            sInstance = new DeviceUtil(appContext);
        }
        return sInstance;
    }

    public void setAgreePrivacyPolicy() {
        mAgreePrivacyPolicy = true;
    }

    public String getUdid() {
        return value(AttriMapTable.CODE_UDID, ValueType.CACHE, true);
    }

    public String getDeviceId(ValueType type) {
        return value(AttriMapTable.CODE_UDID, type, true);
    }

    public String getBuvidV2(ValueType type) {
        return value(AttriMapTable.CODE_CUR_BUVID, type, true);
    }

    public String getBdid() {
        return value(AttriMapTable.CODE_BD_ID, ValueType.CACHE, true);
    }

    public String getNetworkOperator(ValueType type) {
        return value(AttriMapTable.CODE_OPERATOR, type, true);
    }

    public String getModel(ValueType type) {
        return value(AttriMapTable.CODE_MODEL, type, false);
    }

    public String getBrand(ValueType type) {
        return value(AttriMapTable.CODE_BRAND, type, false);
    }

    public String getOsVer(ValueType type) {
        return value(AttriMapTable.CODE_OS_VER, type, false);
    }

    public String getAppPackageName(ValueType type) {
        return value(AttriMapTable.CODE_APP_PACKAGE_NAME, type, false);
    }

    /**
     * indexOf gives -1 for a string not in NETWORK_TYPES, including "" when the attribute is
     * blocked, and max turns that into 0; "4g" gives 4.
     */
    public int getNetworkType(ValueType type) {
        return Math.max(0, NETWORK_TYPES.indexOf(value(AttriMapTable.CODE_NET, type, false)));
    }

    public void saveConfigInfo(String configInfo) {
        SPUtils.put(mContext, KEY_CONFIG_INFO, configInfo);
    }

    public String getConfigInfo() {
        return (String) SPUtils.get(mContext, KEY_CONFIG_INFO, "");
    }

    private String value(int code, ValueType type, boolean privacy) {
        // Privacy-gated codes are the udid, the buvid, the bd_id and the carrier; model, brand, OS
        // version, package name and network are read without agreement.
        if (AttriBlackHelper.isAttriInBlack(code) || (privacy && !mAgreePrivacyPolicy)) {
            return "";
        }
        // REAL_TIME skips the cache but still writes the fresh value back, so a later CACHE read
        // gets it.
        String value = type == ValueType.CACHE ? mCache.get(code) : null;
        if (value == null) {
            // A read that throws is cached as "", so CACHE reads keep returning "" until a
            // REAL_TIME read succeeds.
            try {
                value = read(code);
            } catch (Throwable e) {
                value = null;
            }
            // null becomes "" before caching, because ConcurrentHashMap does not accept null
            // values.
            value = value == null ? "" : value;
            mCache.put(code, value);
        }
        return value;
    }

    private String read(int code) throws Throwable {
        switch (code) {
            case AttriMapTable.CODE_UDID:
                return IdEnvironmentManager.getInstance().getUdid();
            case AttriMapTable.CODE_CUR_BUVID:
                // The first buvid read creates and stores one if none is stored.
                return buvid().curBuvid;
            case AttriMapTable.CODE_BD_ID:
                return bdid();
            case AttriMapTable.CODE_OPERATOR:
                TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                return telephonyManager.getNetworkOperator();
            case AttriMapTable.CODE_MODEL:
                return Build.MODEL;
            case AttriMapTable.CODE_BRAND:
                return Build.BRAND;
            case AttriMapTable.CODE_OS_VER:
                return Build.VERSION.RELEASE;
            case AttriMapTable.CODE_APP_PACKAGE_NAME:
                return mContext.getPackageName();
            case AttriMapTable.CODE_NET:
                return NetworkUtils.getNetworkType(mContext);
            default:
                return "";
        }
    }

    /**
     * The stored buvid, made and stored on first use.
     */
    private synchronized PersistEnv buvid() {
        // Synchronized so that two threads on this instance cannot both generate and store
        // different buvids.
        PersistEnv env = SPUtils.getBuvid(mContext);
        if (env == null) {
            // The new buvid is the UUID without its dashes, in upper case, which gives 32 hex
            // characters; there is no earlier one, so oldBuvid is "".
            env = new PersistEnv(UUID.randomUUID().toString().replace("-", "").toUpperCase(), "");
            SPUtils.putBuvid(mContext, env);
        }
        return env;
    }

    private synchronized String bdid() {
        // Unlike the buvid, the bd_id keeps the UUID's dashes and lower case, 36 characters, and
        // is stored under its own key.
        String bdid = (String) SPUtils.get(mContext, KEY_BD_ID, "");
        if (TextUtils.isEmpty(bdid)) {
            bdid = UUID.randomUUID().toString();
            SPUtils.put(mContext, KEY_BD_ID, bdid);
        }
        return bdid;
    }
}
