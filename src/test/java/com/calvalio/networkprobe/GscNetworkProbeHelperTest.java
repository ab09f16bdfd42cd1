/*
 * Tests the network probe helper against local endpoints from ProbeTargets: a MockWebServer for
 * HTTP, WebSocket and download probes, plus TCP and UDP sockets, a closed port and a silent
 * server. Config arrives encrypted from the config endpoint, is saved by CacheManager, and an
 * enabled config starts an automatic run. Runs started by the caller report through listener
 * callbacks and through tracking events, which targets.awaitEvents returns as maps. The shared
 * ProbeActionDispatcher decides by action type whether a run starts at once or waits, which the
 * fake actions check without any network.
 */
package com.calvalio.networkprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.bean.ProbeHostResult;
import com.calvalio.networkprobe.bean.ProbeRecordBean;
import com.calvalio.networkprobe.dispatch.ProbeActionDispatcher;
import com.calvalio.networkprobe.listener.NetworkProbeListener;
import com.calvalio.networkprobe.listener.OnProbeListener;
import com.calvalio.networkprobe.persistence.CacheManager;
import com.calvalio.networkprobe.utils.AESUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GscNetworkProbeHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ProbeTargets targets;

    @Before
    public void setUp() throws Exception {
        targets = new ProbeTargets();
        targets.trackTo(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        targets.close();
    }

    /**
     * Builds the endpoint's reply: a numeric code and the payload as a JSON string.
     */
    private MockResponse configReply(int code, String data) {
        return new MockResponse().setBody("{\"code\":" + code + ",\"data\":\"" + data + "\"}");
    }

    /**
     * Asks for config with fixed ids, checks the form the helper posts, then lets the reply be
     * handled.
     */
    private void requestConfig() throws Exception {
        GscNetworkProbeHelper.requestConfig(context, Collections.singletonList(targets.base()), "g1", "u1", "d1");
        RecordedRequest request = targets.web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/netcheck/config/safe", request.getPath());
        assertEquals("gameId=g1&userId=u1&deviceId=d1", request.getBody().readUtf8());
        // the reply is handed to the main looper
        for (int i = 0; i < 250 && shadowOf(Looper.getMainLooper()).isIdle(); i++) Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configFetchSavesConfigAndSwitchedOnConfigStartsTheAutomaticRun() throws Exception {
        // Nothing has been saved yet, so no config is available.
        assertFalse(GscNetworkProbeHelper.isAvailable(context));
        String configs = "[{\"protocol\":1,\"host\":\"" + targets.base() + "\",\"port\":0}]";
        // The payload is encrypted with the same AESUtils the helper decrypts with, and
        // switchStatus 1 turns the automatic run on.
        targets.configReply = configReply(0, AESUtils.getInstance().encrypt(
                "{\"configs\":" + configs + ",\"checkInfo\":{\"switchStatus\":1}}"));

        requestConfig();

        assertTrue(GscNetworkProbeHelper.isAvailable(context));
        assertTrue(new File(context.getFilesDir(), "network_probe_config.cc").exists());
        assertEquals(targets.base(), CacheManager.getProbeAddresses(context).get(0).host);
        // The automatic run probes the configured host, so the next request is a GET of its root
        // path.
        RecordedRequest probe = targets.web.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/", probe.getPath());
        Map<String, String> event = targets.awaitEvents(1).get(0);
        assertEquals("http", event.get("event_id"));
        // Runs started by the helper itself are tagged sdk, and caller runs cp.
        assertEquals("sdk", event.get("trigger_type"));
        assertEquals("1", event.get("result"));
    }

    @Test
    public void configReplyWithOtherCodeOrUnreadableDataKeepsNoConfig() throws Exception {
        String plain = "{\"configs\":[{\"protocol\":1,\"host\":\"" + targets.base() + "/http\"}]}";
        // A non-zero code is refused even with a readable payload, and a payload the helper can't
        // decrypt is refused too.
        targets.configReply = configReply(1, AESUtils.getInstance().encrypt(plain));
        requestConfig();
        targets.configReply = configReply(0, "bm90IGVuY3J5cHRlZA==");
        requestConfig();
        assertFalse(GscNetworkProbeHelper.isAvailable(context));

        // Saved text that isn't JSON also leaves the helper unavailable.
        CacheManager.updateConfig(context, "not json");
        assertFalse(GscNetworkProbeHelper.isAvailable(context));
    }

    @Test
    public void probeRunReportsEveryTargetToTheListenerAndAsTrackingEvents() throws Exception {
        CacheManager.updateConfig(context, targets.config());
        final List<ProbeHostResult> results = new ArrayList<>();
        final CountDownLatch done = new CountDownLatch(1);
        GscNetworkProbeHelper.probeNetwork(context, new NetworkProbeListener() {
            @Override
            public void onComplete(List<ProbeHostResult> list) {
                results.addAll(list);
                done.countDown();
            }

            @Override
            public void onError(String msg) {
                done.countDown();
            }
        });
        // Up to 60 s, since every target is probed in turn.
        assertTrue(done.await(60, TimeUnit.SECONDS));

        Map<String, Boolean> byHost = new HashMap<>();
        for (ProbeHostResult result : results) byHost.put(result.host, result.result);
        // One result per target, keyed by host in the form each protocol uses: URL for HTTP,
        // WebSocket and download, host:port for TCP and UDP.
        assertEquals(6, byHost.size());
        assertEquals(Boolean.TRUE, byHost.get(targets.base() + "/"));
        assertEquals(Boolean.TRUE, byHost.get("127.0.0.1:" + targets.tcp.getLocalPort()));
        assertEquals(Boolean.TRUE, byHost.get("127.0.0.1:" + targets.udp.getLocalPort()));
        assertEquals(Boolean.TRUE, byHost.get("ws://127.0.0.1:" + targets.web.getPort() + "/ws"));
        assertEquals(Boolean.TRUE, byHost.get(targets.base() + "/download"));
        // Nothing listens on the closed port, so it is the one failure.
        assertEquals(Boolean.FALSE, byHost.get("127.0.0.1:" + targets.closedPort));

        Map<String, Set<String>> outcomes = new HashMap<>();
        for (Map<String, String> event : targets.awaitEvents(6)) {
            assertEquals("cp", event.get("trigger_type"));
            // Results per event id are gathered in TreeSets, so the printed set is sorted and the
            // checks below don't depend on arrival order.
            outcomes.computeIfAbsent(event.get("event_id"), id -> new TreeSet<>()).add(event.get("result"));
            if ("http".equals(event.get("event_id"))) {
                // the timings OkHttp's events stored for this URL reach the event
                assertEquals("127.0.0.1", event.get("ip"));
                // The timings OkHttp measured for the HTTP target must add up to at least 100 ms.
                assertTrue(Integer.parseInt(event.get("total_cost")) >= 100);
            }
        }
        assertEquals("[1]", outcomes.get("http").toString());
        assertEquals("[1]", outcomes.get("udp").toString());
        assertEquals("[1]", outcomes.get("websocket").toString());
        assertEquals("[1]", outcomes.get("download").toString());
        assertEquals("[0, 1]", outcomes.get("tcp").toString()); // the echo, and the closed port
    }

    @Test
    public void probeWithoutConfigOrNetworkReportsTheError() throws Exception {
        final String[] error = new String[1];
        GscNetworkProbeHelper.probeNetwork(context, new NetworkProbeListener() {
            @Override
            public void onComplete(List<ProbeHostResult> results) {
            }

            @Override
            public void onError(String msg) {
                error[0] = msg;
            }
        });
        // With no saved config the error arrives before probeNetwork returns.
        assertEquals("can not get config", error[0]);

        CacheManager.updateConfig(context, targets.config());
        // Clearing the active network makes the next run fail before probing.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Recorder recorder = new Recorder();
        GscNetworkProbeHelper.probeNetwork(context, 0, recorder);
        assertEquals("network not available", recorder.error);
        // The missing network is also reported as its own tracking event.
        assertEquals("net_unavailable", targets.awaitEvents(1).get(0).get("event_id"));
    }

    @Test
    public void queuedActionWaitsAndCanBeCancelledBeforeItStarts() throws Exception {
        CacheManager.updateConfig(context, "[{\"protocol\":1,\"host\":\"" + targets.base() + "\"}]");
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        Recorder third = new Recorder();
        // The type 3 run starts first; the type 0 calls after it must wait behind it.
        GscNetworkProbeHelper.probeNetwork(context, 3, first);
        IAction queued = GscNetworkProbeHelper.probeNetwork(context, 0, second);
        GscNetworkProbeHelper.probeNetwork(context, 0, third);
        assertFalse(queued.isExecuted());
        // Cancelling the waiting action before it starts means it never runs and its listener is
        // never called, while the action after it still runs.
        GscNetworkProbeHelper.cancel(queued);

        assertTrue(third.done.await(30, TimeUnit.SECONDS));
        assertNotNull(first.records);
        assertEquals(1, third.records.size());
        assertFalse(queued.isExecuted());
        assertNull(second.records);
        try {
            // Type 4 is refused with IllegalArgumentException.
            GscNetworkProbeHelper.probeNetwork(context, 4, null);
            throw new AssertionError("type 4 accepted");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void failedHttpAndDownloadProbesReleaseTheirConnection() throws Exception {
        // Both an HTTP (1) and a download (6) target point at a failing path.
        CacheManager.updateConfig(context, "[{\"protocol\":1,\"host\":\"" + targets.base() + "/fail\"},"
                + "{\"protocol\":6,\"host\":\"" + targets.base() + "/fail\"}]");
        Recorder recorder = new Recorder();
        RealAction action = (RealAction) GscNetworkProbeHelper.probeNetwork(context, 2, recorder);
        assertTrue(recorder.done.await(30, TimeUnit.SECONDS));
        ConnectionPool pool = action.getOkHttpClient().connectionPool();
        // Every pooled connection is idle once the run ends, so neither failed probe kept its
        // connection.
        assertEquals(pool.connectionCount(), pool.idleConnectionCount());
    }

    @Test
    public void silentTcpAndWebSocketTargetsAreReportedAsFailures() throws Exception {
        CacheManager.updateConfig(context, "[{\"protocol\":2,\"host\":\"127.0.0.1\",\"port\":" + targets.silent.getLocalPort() + "},"
                + "{\"protocol\":5,\"host\":\"ws://127.0.0.1:" + targets.web.getPort() + "/silent\"}]");
        Recorder recorder = new Recorder();
        GscNetworkProbeHelper.probeNetwork(context, 2, recorder);
        // Up to 100 s, since silent targets only fail on timeout.
        assertTrue(recorder.done.await(100, TimeUnit.SECONDS));
        assertEquals(2, recorder.records.size());
        for (ProbeRecordBean record : recorder.records) {
            assertFalse(record.result);
            // Every failure must carry a message.
            assertNotNull(record.host, record.msg);
        }
    }

    @Test
    public void queuedActionStartsOnlyWhenNoActionRunsAlsoUnderConcurrentFinishes() throws Exception {
        // The dispatcher is a singleton shared with earlier tests, so the first type 3 action may
        // have to wait for a run they left behind.
        ProbeActionDispatcher dispatcher = ProbeActionDispatcher.getInstance();
        FakeAction queued = new FakeAction(3), direct = new FakeAction(2), waiting = new FakeAction(0);
        dispatcher.execute(queued);
        assertTrue(queued.started.await(60, TimeUnit.SECONDS)); // after any run an earlier test left
        dispatcher.execute(direct);
        dispatcher.execute(waiting);
        // Finishing the type 2 action doesn't start the type 0 one, because the type 3 action
        // still runs.
        dispatcher.finish(direct);
        assertEquals(1, waiting.started.getCount()); // the queued action still runs
        dispatcher.finish(queued);
        assertEquals(0, waiting.started.getCount());
        dispatcher.finish(waiting);

        // type 2 actions started and finished on several threads at once leave nothing running
        for (int round = 0; round < 10; round++) {
            List<Thread> threads = new ArrayList<>();
            for (int t = 0; t < 4; t++) {
                threads.add(new Thread(() -> {
                    for (int i = 0; i < 20000; i++) {
                        FakeAction action = new FakeAction(2);
                        dispatcher.execute(action);
                        dispatcher.finish(action);
                    }
                }));
            }
            for (Thread thread : threads) thread.start();
            for (Thread thread : threads) thread.join();
            FakeAction last = new FakeAction(0);
            dispatcher.execute(last);
            assertEquals(0, last.started.getCount());
            dispatcher.finish(last);
        }
    }

    @Test
    public void recordWithoutAnyAddressStillPrintsAndConfigTextIsKeptAsWritten() throws Exception {
        ProbeRecordBean record = new ProbeRecordBean(2, "127.0.0.1:80");
        // A list holding only null still prints, with an empty resolve line.
        record.inetAddressList = Collections.singletonList(null);
        assertTrue(record.toString().contains("IP Resolve List: \n"));

        // Spaces, line breaks and a space inside the host must come back unchanged.
        String config = "[ {\"protocol\": 1,\n \"host\": \"" + targets.base() + "/a b\"} ]";
        CacheManager.updateConfig(context, config);
        assertEquals(config, CacheManager.getConfig(context));
        // Counts the process's open file descriptors: 200 write and read cycles may leave at most
        // 49 more, so the cache code must close its files.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        for (int i = 0; i < 200; i++) {
            CacheManager.updateConfig(context, config);
            CacheManager.getConfig(context);
        }
        assertTrue(fds.list().length < open + 50);
    }

    /**
     * Action that only records that it started, for dispatcher tests that need no network.
     */
    private static class FakeAction implements IAction {
        final int type;
        final CountDownLatch started = new CountDownLatch(1);

        FakeAction(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public void execute() {
            started.countDown();
        }

        @Override
        public void cancel() {
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public boolean isExecuted() {
            return started.getCount() == 0;
        }
    }

    private static class Recorder implements OnProbeListener {
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Set by listener callbacks and read by the test thread once done is released.
         */
        volatile List<ProbeRecordBean> records;
        volatile String error;

        @Override
        public void onProbeOneHostFinish(ProbeRecordBean probeRecordBean) {
        }

        @Override
        public void onComplete(List<ProbeRecordBean> list) {
            records = list;
            done.countDown();
        }

        @Override
        public void onError(String msg) {
            error = msg;
            done.countDown();
        }
    }
}
