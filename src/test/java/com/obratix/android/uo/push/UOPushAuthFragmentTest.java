/*
 * Drives the push authorisation flow through the UOPushHelper singleton on a Robolectric activity.
 * With notifications enabled, checkPopAuthDialog answers the callback at once with the same Bundle
 * it was given. With them disabled, it shows UOPushAuthFragment instead and answers only after
 * that dialog closes. The second test checks that a fragment added without a listener can still be
 * dismissed, and that startPush routes a tapped notification's Bundle to the game's consumer.
 */
package com.obratix.android.uo.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import com.obratix.android.uo.ObraTixError;
import com.obratix.android.uo.callback.CallbackListener;
import com.obratix.android.uo.imp.GameSdkProxy;
import com.obratix.android.uo.utils.ResourceUtil;
import com.gs.push.core.PushService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UOPushAuthFragmentTest {

    @Test
    public void authorisationDialogShowsWhenNotificationsAreOffAndItsButtonsAct() {
        // the game forwards its activity's lifecycle to the SDK, which hands the activity to push
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameSdkProxy sdk = new GameSdkProxy();
        sdk.onCreate(activity, null);
        sdk.onResume(activity);
        UOPushHelper.getInstance().initPush(activity.getApplication());
        final List<Bundle> results = new ArrayList<>();
        CallbackListener callback = new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                results.add(bundle);
            }

            @Override
            public void onFailed(ObraTixError error) {
                // Any onFailed call fails the test at once with the error's message, so only
                // onSuccess answers are expected here.
                throw new AssertionError(error.getErrorMessage());
            }
        };
        Bundle enabled = new Bundle();
        // Notifications have not been switched off yet, so the helper answers synchronously with
        // the very Bundle it was passed. remove(0) also empties the list for the checks that
        // follow.
        UOPushHelper.getInstance().checkPopAuthDialog(activity, callback, enabled);
        assertSame(enabled, results.remove(0));

        // Turning notifications off makes the next check show the dialog rather than answer.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        Bundle args = new Bundle();
        UOPushHelper.getInstance().checkPopAuthDialog(activity, callback, args);
        // The dialog fragment is committed asynchronously, so pending transactions are flushed
        // before looking it up by its tag.
        activity.getFragmentManager().executePendingTransactions();
        UOPushAuthFragment fragment = (UOPushAuthFragment) activity.getFragmentManager().findFragmentByTag(UOPushAuthFragment.TAG);
        assertTrue(fragment.getDialog().isShowing());
        // Nothing has been answered yet: the callback is held until the dialog closes.
        assertTrue(results.isEmpty());

        fragment.getDialog().findViewById(ResourceUtil.getId(activity, "tv_submit")).performClick();
        // The submit button starts the system's per-app notification settings screen, which
        // Robolectric records as the next started intent.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        fragment.getDialog().findViewById(ResourceUtil.getId(activity, "img_close")).performClick();
        // Dismissal goes through the main looper, so the looper is idled and transactions flushed
        // before checking that the fragment is gone. By then the held Bundle has reached the
        // callback.
        shadowOf(Looper.getMainLooper()).idle();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag(UOPushAuthFragment.TAG));
        assertSame(args, results.get(0));
    }

    @Test
    public void aDialogRecreatedWithoutItsListenerClosesAndATappedNotificationReachesTheGame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // commitNow adds the fragment synchronously with no callback or arguments set, like a
        // dialog the system recreated without its listener.
        activity.getFragmentManager().beginTransaction().add(new UOPushAuthFragment(), UOPushAuthFragment.TAG).commitNow();
        ((UOPushAuthFragment) activity.getFragmentManager().findFragmentByTag(UOPushAuthFragment.TAG)).dismissAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        assertNull(activity.getFragmentManager().findFragmentByTag(UOPushAuthFragment.TAG));

        List<Bundle> clicked = new ArrayList<>();
        UOPushHelper.getInstance().initPush(activity.getApplication());
        // startPush registers clicked::add as the consumer; notificationClicked then delivers that
        // exact Bundle to it synchronously.
        UOPushHelper.getInstance().startPush(clicked::add);
        Bundle message = new Bundle();
        PushService.notificationClicked(message);
        assertEquals(Arrays.asList(message), clicked);
    }
}
