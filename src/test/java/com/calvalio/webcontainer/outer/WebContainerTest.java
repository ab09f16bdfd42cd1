/*
 * Tests opening, sizing, navigation, result hand-back, link handling and file picking for the web
 * container activity under Robolectric. Each test builds a start intent, through
 * WebContainer.openWebContainer or the page helper, starts the activity from it, and then drives
 * the shadow WebView, its clients and the activity's back and result paths. Screen qualifiers set
 * the orientation for the sizing checks, and page.closed collects what the close listener receives
 * once the controller is destroyed.
 */
package com.calvalio.webcontainer.outer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.calvalio.webcontainer.BusinessInfo;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class WebContainerTest {
    private final WebContainerTestSupport page = new WebContainerTestSupport();

    /**
     * Converts dp to pixels with the activity's display metrics, the unit that layout params hold.
     */
    private static int dp(Activity activity, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }

    @Test
    @Config(qualifiers = "land")
    public void openStartsTheSizedContainerAndBackWalksHistoryThenCloses() throws Exception {
        // The extra map becomes query parameters of the loaded url, and page.closed::add records
        // each close callback.
        WebContainer.openWebContainer("https://h5.gamesdk.example/notice", false,
                Collections.singletonMap("from", "game"), page.closed::add);
        Intent intent = page.nextStarted();
        assertEquals(WebContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("5", intent.getStringExtra("web_size"));

        WebContainerActivity activity = page.start(intent);
        assertEquals("https://h5.gamesdk.example/notice?from=game", shadowOf(page.webView).getLastLoadedUrl());
        View panel = activity.findViewById(activity.getResources().getIdentifier(
                "gsc_activity_web_container_parent", "id", activity.getPackageName()));
        // In landscape the windowed panel is 540 dp wide and 320 dp high.
        assertEquals(dp(activity, 540), panel.getLayoutParams().width);
        assertEquals(dp(activity, 320), panel.getLayoutParams().height);

        // While the page has history, back steps back once in the WebView and keeps the activity
        // open; without history, back finishes it.
        shadowOf(page.webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(page.webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(page.webView).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The close listener fires once on destroy, with null data because the page sent none.
        page.controller.destroy();
        assertEquals(1, page.closed.size());
        assertNull(page.closed.get(0).getString("data"));
    }

    @Test
    @Config(qualifiers = "port")
    public void windowedSizeSwapsInPortraitAndUrlTurnsTheScreen() throws Exception {
        // The false flag gives the same windowed panel as the first test, and the
        // device_orientation query parameter sets the screen orientation.
        Intent intent = page.open("https://h5.gamesdk.example/a?device_orientation=landscape", false,
                new BusinessInfo("{}", "{}", "{}"));
        WebContainerActivity activity = page.start(intent);
        View panel = activity.findViewById(activity.getResources().getIdentifier(
                "gsc_activity_web_container_parent", "id", activity.getPackageName()));
        // In portrait the same panel swaps to 320 dp wide and 540 dp high.
        assertEquals(dp(activity, 320), panel.getLayoutParams().width);
        assertEquals(dp(activity, 540), panel.getLayoutParams().height);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void finishWithJsonHandsThePagesDataToTheListener() throws Exception {
        WebContainerActivity activity = page.start(page.open("https://h5.gamesdk.example/a", true, null));
        // The handler answers null and finishes the activity, and the page's JSON reaches the
        // listener only at destroy.
        assertNull(page.callHandler("finishWithJson", "{\"result\":\"ok\"}"));
        assertTrue(activity.isFinishing());
        page.controller.destroy();
        assertEquals("{\"result\":\"ok\"}", page.closed.get(0).getString("data"));
    }

    @Test
    public void httpLinksLoadInPlaceListedSchemesLeaveOthersAreBlocked() throws Exception {
        page.start(page.open("https://h5.gamesdk.example/a", true, null));
        // An https link is loaded in the same WebView.
        shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "https://h5.gamesdk.example/b");
        assertEquals("https://h5.gamesdk.example/b", shadowOf(page.webView).getLastLoadedUrl());

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://dl/business"));
        // Registering a resolving activity makes this scheme's ACTION_VIEW intent resolvable, so
        // the container hands the link off to that app.
        shadowOf(page.webView.getContext().getPackageManager()).addResolveInfoForIntent(view, new android.content.pm.ResolveInfo() {{
            activityInfo = new ActivityInfo();
            activityInfo.packageName = "com.tencent.mm";
            activityInfo.name = "com.tencent.mm.Launcher";
        }});
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "weixin://dl/business"));
        assertEquals(Uri.parse("weixin://dl/business"), page.nextStarted().getData());

        // A scheme with no resolving activity is still consumed, returning true, but nothing is
        // started.
        assertTrue(shadowOf(page.webView).getWebViewClient().shouldOverrideUrlLoading(page.webView, "unknownapp://x"));
        assertNull(page.nextStarted());
    }

    @Test
    public void fileChooserHandsBackThePickedFile() throws Exception {
        WebContainerActivity activity = page.start(page.open("https://h5.gamesdk.example/a", true, null));
        AtomicReference<Uri[]> picked = new AtomicReference<>();
        ValueCallback<Uri[]> callback = picked::set;
        // The action check below shows the container starts the intent from createIntent as it is.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
        };
        assertTrue(shadowOf(page.webView).getWebChromeClient().onShowFileChooser(page.webView, callback, params));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        Uri file = Uri.parse("content://media/picked.png");
        // Feeding the result back must reach the page's callback as a one-element Uri array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, picked.get()[0]);
    }
}
