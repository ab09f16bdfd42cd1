/*
 * Mirrors the activity lifecycle hooks with an onSplash prefix, so one class such as AbsGameSdk
 * can implement both this and the game-activity hooks without name clashes. Unlike
 * ActivityLifecycleCallback, it has no permission-result hook.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The splash activity's lifecycle, forwarded to the SDK. onSplashCreate returns true when the
 * channel shows its own splash.
 */
public interface ISplashActivityLifecycle {
    /**
     * AbsGameSdk returns false here by default.
     */
    boolean onSplashCreate(Activity activity, Bundle savedInstanceState);

    void onSplashStart(Activity activity);

    void onSplashRestart(Activity activity);

    void onSplashResume(Activity activity);

    void onSplashPause(Activity activity);

    void onSplashStop(Activity activity);

    void onSplashDestroy(Activity activity);

    void onSplashSaveInstanceState(Activity activity, Bundle outState);

    void onSplashConfigurationChanged(Activity activity, Configuration newConfig);

    void onSplashNewIntent(Activity activity, Intent intent);

    void onSplashActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
