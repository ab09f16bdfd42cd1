package com.obratix.android.uo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The game's and channel's ids and keys for this process, plus the debug flag.
 */
public class BSGameInfo {

    private static final BSGameInfo INSTANCE = new BSGameInfo();

    public boolean debug;

    public String appId;
    public String appkey;
    public String serverId;
    public String channelId;
    public String cpId;
    public String appName;
    public String oneSdkVersion;

    public String channelAppId;
    public String channelCpId;
    public String channelServerId;

    public static BSGameInfo getInstance() {
        return INSTANCE;
    }

    private static Context loadedFor;

    /**
     * Fills the ids from the application's meta-data (the keys named in Constants), once per
     * application: the splash's first report and init both ask.
     */
    public static synchronized void load(Context context) {
        Context application = context.getApplicationContext();
        if (application == loadedFor) {
            return;
        }
        loadedFor = application;
        Bundle meta = null;
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = appInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (meta == null) {
            return;
        }
        BSGameInfo info = INSTANCE;
        info.appId = metaValue(meta, Constants.META_KEY_APPID);
        info.appkey = metaValue(meta, Constants.META_KEY_APPKEY);
        info.serverId = metaValue(meta, Constants.META_KEY_SERVERID);
        info.channelId = metaValue(meta, Constants.META_KEY_CHANNELID);
        info.cpId = metaValue(meta, Constants.META_KEY_CPID);
        info.channelAppId = metaValue(meta, Constants.META_KEY_CHANNEL_APPID);
        info.channelServerId = metaValue(meta, Constants.META_KEY_CHANNEL_SERVERID);
        info.channelCpId = metaValue(meta, Constants.META_KEY_CHANNEL_CPID);
        info.oneSdkVersion = metaValue(meta, Constants.META_ONE_SDK_VERSION);
        info.appName = String.valueOf(appInfo.loadLabel(context.getPackageManager()));
    }

    /** Numbers in meta-data arrive as Integer: every value is read as text, a missing key as null. */
    private static String metaValue(Bundle meta, String key) {
        Object value = meta.get(key);
        return value == null ? null : String.valueOf(value);
    }
}
