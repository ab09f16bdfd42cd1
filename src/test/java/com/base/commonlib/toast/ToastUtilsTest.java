/*
 * Checks that an empty text shows no toast, that an explicit style sets the background, text
 * colour, gravity and duration, and that a style applied through init() becomes the default for
 * showToast(text).
 */
package com.base.commonlib.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    @Test
    public void showsTheTextWithTheStyle() {
        ToastUtils.showToast(RuntimeEnvironment.getApplication(), "");
        assertNull(ShadowToast.getLatestToast());

        // The arguments are, in order, background colour, text colour and gravity, as the
        // assertions below show.
        ToastStyle style = new ToastStyle(Color.RED, Color.BLUE, Gravity.TOP);
        ToastUtils.showToast(RuntimeEnvironment.getApplication(), style, "route error", Toast.LENGTH_SHORT);
        Toast toast = ShadowToast.getLatestToast();
        TextView view = (TextView) toast.getView();
        assertEquals("route error", view.getText().toString());
        assertEquals(Color.BLUE, view.getCurrentTextColor());
        // The background is a GradientDrawable filled with the style's background colour.
        assertEquals(Color.RED, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
        assertEquals(Gravity.TOP, toast.getGravity());
        assertEquals(Toast.LENGTH_SHORT, toast.getDuration());

        ToastUtils.init(RuntimeEnvironment.getApplication()).setTextColor(Color.GREEN).apply();
        ToastUtils.showToast("again");
        view = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("again", view.getText().toString());
        assertEquals(Color.GREEN, view.getCurrentTextColor());
        // Only the text colour was changed, so gravity stays at ToastStyle.DEFAULT's.
        assertEquals(ToastStyle.DEFAULT.getGravity(), ShadowToast.getLatestToast().getGravity());
    }
}
