/*
 * Starts an activity for a result through a headless fragment attached to the given activity, so
 * the caller receives the outcome in a HookActivityResult.Callback rather than by overriding the
 * activity. One fragment per activity is reused, found by its tag.
 */
package com.calvalio.webcontainer.jsbridge;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;

public class HookActivityResultUtils {

    public static void startActivityForResult(Activity activity, Intent intent, HookActivityResult.Callback callback) {
        HookActivityResultFragment hookFragment = findHookActivityResultFragment(activity);
        hookFragment.startActivityForResult(intent, callback);
    }

    private static HookActivityResultFragment findHookActivityResultFragment(Activity activity) {
        HookActivityResultFragment hookFragment;
        FragmentManager fragmentManager = activity.getFragmentManager();
        if (fragmentManager.findFragmentByTag("HookActivityResultFragment") != null) {
            hookFragment = (HookActivityResultFragment) fragmentManager.findFragmentByTag("HookActivityResultFragment");
        } else {
            hookFragment = new HookActivityResultFragment();
            // The commit allows state loss and is then executed at once, so the fragment is
            // attached before startActivityForResult runs on it.
            fragmentManager.beginTransaction().add(hookFragment, "HookActivityResultFragment").commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return hookFragment;
    }
}
