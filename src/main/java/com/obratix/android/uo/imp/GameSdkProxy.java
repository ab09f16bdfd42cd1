package com.obratix.android.uo.imp;

import android.app.Activity;

import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.callback.CallbackListener;

/**
 * The SDK's start: the game returns it from BaseSplashActivity.loadGameSdkProxy() and calls the
 * GameSdkProxyCommonImp API on it. BSGameInfo is filled from the application's meta-data (the keys
 * named in Constants) by the splash's first report or, at the latest, before init.
 */
public class GameSdkProxy extends GameSdkProxyCommonImp {

    public GameSdkProxy() {
        super(new MiGameSdkImpl());
    }

    @Override
    public void init(Activity c, CallbackListener listener) {
        BSGameInfo.load(c);
        super.init(c, listener);
    }
}
