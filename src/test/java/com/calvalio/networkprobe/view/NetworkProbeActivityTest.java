/*
 * Drives the network-probe screen under Robolectric against a local MockWebServer. setUp stores a
 * probe config with one HTTP entry pointing at that server, gives the active network a
 * LinkProperties and builds the activity with the UID u1. The tests press buttons found by
 * resource name and read the content text. One test runs a full probe and copies the result; the
 * other removes the network and expects no request at all.
 */
package com.calvalio.networkprobe.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.calvalio.networkprobe.persistence.CacheManager;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkProbeActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private ConnectivityManager connectivityManager;
    private NetworkProbeActivity activity;

    @Before
    public void setUp() throws Exception {
        // The single queued "ok" answer serves the config's one HTTP entry.
        server.enqueue(new MockResponse().setBody("ok"));
        server.start(java.net.InetAddress.getLoopbackAddress(), 0);
        CacheManager.updateConfig(context, "[{\"protocol\":1,\"host\":\"http://127.0.0.1:" + server.getPort() + "/\"}]");
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets an empty LinkProperties before the activity is built and reads
        // network state.
        shadowOf(connectivityManager).setLinkProperties(connectivityManager.getActiveNetwork(), new LinkProperties());
        activity = Robolectric.buildActivity(NetworkProbeActivity.class,
                NetworkProbeActivity.getIntent(context, "#FF20AAE2", "u1")).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Ids are looked up by name at run time; an unknown name yields id 0 and so no view.
     */
    private View view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String content() {
        return ((TextView) view("gc_network_probe_tv_content")).getText().toString();
    }

    @Test
    public void buttonRunsTheProbeShowsTheResultAndCopiesIt() throws Exception {
        View copy = view("gsc_network_probe_btn_copy");
        view("gsc_network_probe_btn_action").performClick();
        // The result is expected to appear only after the looper is idled, so this polls up to 300
        // times, about 15 s, idling the main looper each round to run posted UI updates until the
        // copy button shows.
        for (int i = 0; i < 300 && copy.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(View.GONE, view("gsc_network_probe_tips").getVisibility());
        assertTrue(content(), content().contains("UID:u1"));
        assertTrue(content(), content().contains("Result: Connect Success"));
        assertEquals("Check again", ((TextView) view("gsc_network_probe_btn_action")).getText().toString());
        copy.performClick();
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(content(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(copy.isEnabled());

        view("gsc_network_probe_btn_back").performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withNoNetworkTheScreenShowsItsMessage() {
        // With no active network info, the message is expected straight after the click without
        // idling the looper, and the server must see no request.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        view("gsc_network_probe_btn_action").performClick();
        assertEquals("No network available. Please check your connection.", content());
        assertEquals(View.GONE, view("gsc_network_probe_btn_copy").getVisibility());
        assertEquals(0, server.getRequestCount());
    }
}
