/*
 * Covers BSGameProtocolH5Activity, which loads a protocol page in a WebView, and JSBridge, whose
 * finishWithJson reports the player's answer. Answers reach the ProtocolObserver singleton as
 * numbers. They are collected by an Observer that is added before each test and removed after it,
 * so no test sees another's updates. The activity builds its URL either from a fixed base plus the
 * game id, or from a ProtocolModel in the intent. Its WebViewClient keeps links to its own host
 * inside the view and hands other links to the system.
 */
package com.obratix.android.uo.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.webkit.WebView;
import com.base.commonlib.device.DeviceUtil;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.ProtocolObserver;
import com.obratix.android.uo.ProtocolType;
import com.obratix.android.uo.model.ProtocolModel;
import com.obratix.android.uo.utils.ResourceUtil;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observer;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BSGameProtocolH5ActivityTest {
    private final List<Object> updates = new ArrayList<>();
    private final Observer observer = (o, arg) -> updates.add(arg);

    @Before
    public void observe() {
        // This app id appears in every built URL as game_id=1234.
        BSGameInfo.getInstance().appId = "1234";
        ProtocolObserver.getInstance().addObserver(observer);
    }

    @After
    public void stopObserving() {
        ProtocolObserver.getInstance().deleteObserver(observer);
    }

    @Test
    public void unregisterPageOpensFromItsIntentWithItsUrlAndBridgeAndAgreeSendsThree() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startActivity only records an intent on the host; building the activity from that intent
        // makes it read the extras.
        BSGameProtocolH5Activity.startActivity(host, BSGameProtocolH5Activity.PROTOCOL_FOR_DEV, ProtocolType.UNREGISTER_ACCOUNT);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BSGameProtocolH5Activity activity = Robolectric.buildActivity(BSGameProtocolH5Activity.class, intent).setup().get();

        WebView web = activity.findViewById(ResourceUtil.getId(activity, "bsgame_privacy_web"));
        assertEquals("https://game.sdkvendor.example/uosdk_privacy/h5/?game_id=1234&acctclose=1&version=1",
                shadowOf(web).getLastLoadedUrl());
        // The bridge is registered under the activity's private JAVASCRIPT_NAME, which is read by
        // reflection.
        JSBridge bridge = (JSBridge) shadowOf(web).getJavascriptInterface(javascriptName());
        bridge.finishWithJson("{\"type\":1}");
        // On the unregister page, an agreeing {"type":1} is reported as 3, and the activity
        // finishes.
        assertEquals(Arrays.asList(3), updates);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sdkPageBuildsItsUrlFromTheServerModel() throws Exception {
        ProtocolModel model = ProtocolModel.fromJson(new JSONObject(
                "{\"privacy_switch\":1,\"privacy_pop_switch\":1,\"user_agreement_switch\":0,\"privacy_url\":\"https://h5.example/p\"}"));
        // The model has the privacy switch and pop switch on and the user-agreement switch off;
        // toast type 2 is passed alongside.
        Intent intent = new Intent().putExtra("privacy_protocol", model).putExtra("protocol_toast_type", 2);
        BSGameProtocolH5Activity activity = Robolectric.buildActivity(BSGameProtocolH5Activity.class, intent).setup().get();

        WebView web = activity.findViewById(ResourceUtil.getId(activity, "bsgame_privacy_web"));
        // The query comes from the model: updateProtocol=0, privacyProtocol=1, userProtocol=0,
        // then game_id and version.
        assertEquals("https://h5.example/p?updateProtocol=0&privacyProtocol=1&userProtocol=0&game_id=1234&version=1",
                shadowOf(web).getLastLoadedUrl());
        // Back is ignored here, so the page can only be left by answering it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishWithJsonAnswersReachTheObserver() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seven answers with kinds 2, 2, 1, -1, 3, 1 and 1 produce exactly four updates, so some
        // answers report nothing.
        new JSBridge(activity, 2).finishWithJson("{\"type\":1}");
        new JSBridge(activity, 2).finishWithJson("{\"type\":0,\"skip\":1}");
        // The udid stays empty through both kind-2 answers and becomes available only after the
        // kind-1 answer with skip.
        assertEquals("", DeviceUtil.getInstance(activity).getUdid());
        new JSBridge(activity, 1).finishWithJson("{\"skip\":1}");
        assertNotEquals("", DeviceUtil.getInstance(activity).getUdid());
        new JSBridge(activity, -1).finishWithJson("{\"type\":1}");
        new JSBridge(activity, 3).finishWithJson("{\"type\":0}");
        new JSBridge(activity, 1).finishWithJson("{}");
        new JSBridge(activity, 1).finishWithJson("not json");
        assertEquals(Arrays.asList(2, 130, 129, -1), updates);
        // The bridge finishes the activity it was given.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksToOtherSitesGoToTheSystemAndAFailedImageKeepsThePage() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BSGameProtocolH5Activity.startActivity(host, BSGameProtocolH5Activity.PROTOCOL_FOR_DEV, ProtocolType.USER_PROTOCOL);
        Intent intent = shadowOf(host).getNextStartedActivity();
        BSGameProtocolH5Activity activity = Robolectric.buildActivity(BSGameProtocolH5Activity.class, intent).setup().get();
        WebView web = activity.findViewById(ResourceUtil.getId(activity, "bsgame_privacy_web"));
        WebViewClient client = shadowOf(web).getWebViewClient();

        String own = "https://game.sdkvendor.example/uosdk_privacy_custom/h5/?game_id=1234&privacyProtocol=1";
        // A link to the page's own host returns true and is loaded into the same WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, own));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        // An outside link also returns true but is not loaded; an ACTION_VIEW intent carrying its
        // URL is started instead.
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/x"));
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://other.example/x", opened.getDataString());

        WebResourceError failed = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "not found"; }
        };
        // A failed sub-resource, such as an image, leaves the page visible; only a main-frame
        // failure hides the WebView.
        client.onReceivedError(web, request(false), failed);
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(true), failed);
        assertEquals(View.GONE, web.getVisibility());
    }

    /**
     * Builds a GET request for an image URL, where only the main-frame flag varies.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://game.sdkvendor.example/a.png"); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private static String javascriptName() throws Exception {
        Field field = BSGameProtocolH5Activity.class.getDeclaredField("JAVASCRIPT_NAME");
        field.setAccessible(true);
        return (String) field.get(null);
    }
}
