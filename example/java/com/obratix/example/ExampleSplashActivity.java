package com.obratix.example;

import android.content.Intent;

import com.obratix.android.uo.GameSdkProxyCommonImp;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.splash.BaseSplashActivity;

/** The example game's splash: hands the SDK its start, then opens the game. */
public class ExampleSplashActivity extends BaseSplashActivity {

    static GameSdkProxy sdk;

    @Override
    protected GameSdkProxyCommonImp loadGameSdkProxy() {
        if (sdk == null) {
            sdk = new GameSdkProxy();
        }
        return sdk;
    }

    @Override
    protected void onSplashStop() {
        startActivity(new Intent(this, ExampleGameActivity.class));
        finish();
    }
}
