/*
 * Shows a CustomDialog with a message and a confirm button, then checks where they sit in the
 * layout. The first child of the window content holds the message TextView first and the button
 * second. Back does not dismiss the dialog. Clicking the button dismisses it and calls the
 * listener exactly once.
 */
package com.obratix.android.uo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {

    @Test
    public void showsItsTextAndCallsTheListenerOnceOnConfirm() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicInteger confirmed = new AtomicInteger();
        new CustomDialog(activity)
                .setContent("order limit reached")
                .setConfirmButton("OK", confirmed::incrementAndGet)
                .show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup root = (ViewGroup) dialog.findViewById(android.R.id.content);
        ViewGroup content = (ViewGroup) root.getChildAt(0);
        assertEquals("order limit reached", ((TextView) content.getChildAt(0)).getText().toString());
        // Back leaves the dialog showing, so confirming is the only way to close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        TextView confirm = (TextView) content.getChildAt(1);
        assertEquals("OK", confirm.getText().toString());
        confirm.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed.get());
    }
}
