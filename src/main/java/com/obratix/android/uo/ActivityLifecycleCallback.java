/*
 * Declares one hook for each Activity lifecycle callback, plus activity results, new intents,
 * configuration changes and permission results. Each hook takes the activity it came from, so one
 * implementation can serve whichever activity forwards to it.
 */
package com.obratix.android.uo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, forwarded to the SDK.
 */
public interface ActivityLifecycleCallback {
    void onCreate(Activity activity, Bundle savedInstanceState);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onDestroy(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onConfigurationChanged(Activity activity, Configuration newConfig);

    /**
     * Receives the arrays the activity got, so indexes in permissions and grantResults match.
     */
    void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults);
}
