/*
 * Runs CommonWidget.showErrorView in a real Robolectric activity. The error fragment appears under
 * its tag, its refresh button passes the fragment itself to the listener exactly once, and a
 * second call while it is showing adds no second fragment.
 */
package com.base.commonwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import com.base.commonwidget.errorview.CommonErrorFragment;
import com.base.commonwidget.errorview.CornerTextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonWidgetTest {

    @Test
    public void retryDialogHandsItselfToTheListenerAndShowsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<DialogFragment> clicked = new ArrayList<>();
        CommonWidget.showErrorView(activity, clicked::add);
        // Runs the pending add and idles the main looper so the dialog is shown before the checks.
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = activity.getFragmentManager().findFragmentByTag("COMMON_ERROR_FRAGMENT");
        assertTrue(fragment instanceof CommonErrorFragment);
        assertTrue(fragment.isVisible());
        // The refresh view is found by resource name within the fragment's view.
        View refresh = fragment.getView().findViewById(activity.getResources()
                .getIdentifier("tv_common_refresh", "id", activity.getPackageName()));
        assertTrue(refresh instanceof CornerTextView);
        refresh.performClick();
        assertEquals(1, clicked.size());
        assertSame(fragment, clicked.get(0));

        // Calls again while the first dialog is still up; exactly one CommonErrorFragment must
        // remain.
        CommonWidget.showErrorView(activity, clicked::add);
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        int shown = 0;
        for (Fragment each : activity.getFragmentManager().getFragments()) {
            if (each instanceof CommonErrorFragment) {
                shown++;
            }
        }
        assertEquals(1, shown);
        // The kept fragment still holds a dialog after the second call.
        assertNotNull(((DialogFragment) fragment).getDialog());
    }
}
