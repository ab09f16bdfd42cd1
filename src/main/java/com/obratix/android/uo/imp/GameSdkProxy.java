package com.obratix.android.uo.imp;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.callback.CallbackListener;

/**
 * The SDK's start: the game returns it from BaseSplashActivity.loadGameSdkProxy() and calls the
 * GameSdkProxyCommonImp API on it. Before init it fills BSGameInfo from the application's
 * meta-data (the keys named in Constants).
 */
public class GameSdkProxy extends GameSdkProxyCommonImp {

    public GameSdkProxy() {
        super(new MiGameSdkImpl());
    }

    @Override
    public void init(Activity c, CallbackListener listener) {
        loadGameInfo(c);
        super.init(c, listener);
    }

    private static void loadGameInfo(Context context) {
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
        BSGameInfo info = BSGameInfo.getInstance();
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
