/*
 * Drives the tracking library end to end under Robolectric, with a per-test MockWebServer
 * answering config requests with configBody and everything else with reportCode. Events flow from
 * the report calls into the local database and, when uploading is on or the event is urgent, into
 * POSTs whose JSON logs and topicId header the tests inspect. Because Track, its database and its
 * message queue are process-wide singletons, resetTrack clears their statics by reflection before
 * init and again after each test. Helpers poll the database or Track.getTrackConfig while idling
 * the main looper, since uploads and config updates finish there.
 */
package com.base.trackingdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.constants.TrackConstants;
import com.base.trackingdata.http.HttpClientUtils;
import com.base.trackingdata.http.StringCallback;
import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.DataBaseManager;
import com.base.trackingdata.storage.database.DbDataHelper;
import com.obratix.android.uo.BSGameInfo;
import com.obratix.android.uo.Constants;
import com.obratix.android.uo.ObraTixProxyHelper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import standin.TrackStandIn;

@RunWith(RobolectricTestRunner.class)
public class TrackTest {
    private MockWebServer server;
    /**
     * Volatile because the dispatcher reads it on the server thread while a test changes it
     * mid-run.
     */
    private volatile int reportCode = 200;
    /**
     * Default reply with an empty data object, so init keeps its built-in config values.
     */
    private volatile String configBody = "{\"data\":{}}";
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Config requests are told apart by path; every other request is answered as an
                // upload.
                if (request.getPath().startsWith("/config")) {
                    return new MockResponse().setBody(configBody);
                }
                return new MockResponse().setResponseCode(reportCode).setBody("{}");
            }
        });
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The reset must come before init, or the still-set isInit flag would leave the singleton
        // holding the previous test's state.
        resetTrack();
        app = RuntimeEnvironment.getApplication();
        Track.getInstance().init(app, new TestDelegate());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        resetTrack();
    }

    @Test
    public void initThenCustomEventIsStoredAndUploadedWithItsModelName() throws Exception {
        assertEquals("EVENT-LOG-TOPIC-1", TrackConstants.TOPICID);
        assertEquals("log-app", TrackConstants.APPID);
        // Batch count is still the default 10, because the config reply so far has empty data.
        assertEquals("10", Track.getTrackConfig().getBatch_count());
        // Switched on only after init, so the next event is uploaded right away.
        Track.isOpenRemote = true;

        Map<String, String> params = new HashMap<>();
        params.put("status", "agree");
        Track.getInstance().reportCustomEvent(true, "protocol", "protocolShow", "UO", "2", params);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/report", request.getPath());
        assertEquals("EVENT-LOG-TOPIC-1", request.getHeader("topicId"));
        // Each upload is a JSON object whose logs array holds one entry per event, with the
        // event's fields under kvs and the extension map serialized as a JSON string.
        JSONObject log = new JSONObject(request.getBody().readUtf8()).getJSONArray("logs").getJSONObject(0);
        assertEquals("2", log.getString("level"));
        JSONObject kvs = log.getJSONObject("kvs");
        assertEquals("protocolShow", kvs.getString("event_id"));
        assertEquals("protocol", kvs.getString("page_name"));
        assertEquals("{\"status\":\"agree\"}", kvs.getString("extensions"));
        assertEquals("udid-1", kvs.getString("udid"));
        assertEquals("game-1", kvs.getString("game_id"));

        // Uploaded turns 1 only after the upload succeeds; model_name is kept in the row, not in
        // the request kvs.
        JSONObject row = awaitRow("protocolShow", 1);
        assertEquals("UO", row.getString("model_name"));
    }

    @Test
    public void remoteConfigIsRequestedParsedPersistedAppliedAndLoadedAtTheNextInit() throws Exception {
        configBody = "{\"data\":{\"batchCount\":5,\"interval\":20,\"logLevel\":\"3\"}}";
        // stored while uploading is off; the switch then sends them in one batch per topic
        Track.getInstance().reportCustomEvent(true, "login", "loginSuccess", "UO", "2", null);
        Track.getInstance().reportCustomEvent(true, TrackConstants.PROBE_NETWORK_EVENT_ID, "probe_http", "probe_http", "1", null);
        awaitUnUploaded(2);

        // Three requests follow: the config fetch and one upload per topic. They may arrive in any
        // order, so they are keyed by config path or topicId header.
        Track.resetSwitchState(true, true, false);
        Map<String, RecordedRequest> requests = new HashMap<>();
        for (int i = 0; i < 3; i++) {
            RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
            assertNotNull(request);
            requests.put(request.getPath().startsWith("/config") ? "config" : request.getHeader("topicId"), request);
        }
        JSONObject configRequest = new JSONObject(requests.get("config").getBody().readUtf8());
        assertEquals("udid-1", configRequest.getString("udid"));
        assertEquals("buvid-1", configRequest.getString("buvid"));
        assertEquals("game-1", configRequest.getString("game_id"));
        assertEquals("loginSuccess", firstKvs(requests.get("EVENT-LOG-TOPIC-1")).getString("event_id"));
        assertEquals("probe_http", firstKvs(requests.get(TrackConstants.TOPIC_ID_PROBE_NETWORK)).getString("event_id"));
        awaitUnUploaded(0);

        // The new config is applied after a main-looper turn, so this polls for about 5 s until
        // batch count reads 5.
        for (int i = 0; i < 100 && !"5".equals(Track.getTrackConfig().getBatch_count()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("5", Track.getTrackConfig().getBatch_count());
        assertEquals("20", Track.getTrackConfig().getInterval());
        assertEquals("3", Track.getTrackConfig().getLog_level());
        // Local factor is absent from the reply and stays 2.
        assertEquals("2", Track.getTrackConfig().getLocal_factor());

        // Clearing isInit lets init run again; the batch count is read right after it, so it must
        // come from the saved config rather than a new reply.
        setStatic(Track.class, "isInit", false);
        Track.getInstance().init(app, new TestDelegate());
        assertEquals("5", Track.getTrackConfig().getBatch_count());
    }

    @Test
    public void timerSendsStoredPageAndClickRowsInOnePostAndAFailureKeepsThem() throws Exception {
        // With uploading off, these three events are only stored and no request is made.
        Track.getInstance().reportPageViewEvent(true, "archive", "", "", "1", null);
        Track.getInstance().reportClickEvent(true, "archive", "archive.upload.click", "cloud", "1", null);
        Track.getInstance().reportExposureEvent(true, "archive", "archive.item.show", "cloud", "1", null, 1000L, 2500L);
        awaitUnUploaded(3);
        assertEquals(0, server.getRequestCount());

        Track.isOpenRemote = true;
        reportCode = 500;
        // Advancing the main looper clock 15 s lets the upload timer fire; the 500 makes this
        // first POST fail.
        shadowOf(Looper.getMainLooper()).idleFor(15, TimeUnit.SECONDS);
        RecordedRequest failed = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(failed);
        JSONObject body = new JSONObject(failed.getBody().readUtf8());
        assertEquals(3, body.getJSONArray("logs").length());
        // Logs keep report order, so the exposure event is third; its end time comes from the last
        // argument of reportExposureEvent.
        JSONObject exposure = body.getJSONArray("logs").getJSONObject(2).getJSONObject("kvs");
        assertEquals("archive.item.show", exposure.getString("event_id"));
        assertEquals("2500", new JSONObject(exposure.getString("extensions")).getString("end"));
        // Gives failure handling time to finish; all three rows must still be marked not uploaded.
        Thread.sleep(300);
        assertEquals(3, DbDataHelper.getInstance().queryUnUploadCount(app));

        reportCode = 200;
        shadowOf(Looper.getMainLooper()).idle();
        // A further 30 s of looper time brings the next timer tick, which resends the same three
        // rows, now with a 200.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        RecordedRequest retried = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(retried);
        assertEquals(3, new JSONObject(retried.getBody().readUtf8()).getJSONArray("logs").length());
        awaitUnUploaded(0);
    }

    @Test
    public void probeEventGoesToTheProbeTopic() throws Exception {
        Track.isOpenRemote = true;
        Map<String, String> extension = new HashMap<>();
        extension.put("trigger_type", "manual");
        // Here probe_network is the page name, and that alone is enough to send the event to the
        // probe topic.
        Track.getInstance().reportCustomEvent(true, "probe_network", "probe_tcp", "probe_tcp", "1", extension);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals(TrackConstants.TOPIC_ID_PROBE_NETWORK, request.getHeader("topicId"));
        assertEquals("probe_tcp", firstKvs(request).getString("event_id"));
        awaitRow("probe_tcp", 1);
    }

    @Test
    public void crashEventIsSentAtOnceEvenWithUploadingOff() throws Exception {
        Map<String, String> extension = new HashMap<>();
        extension.put("stack", "java.lang.IllegalStateException");
        // No isOpenRemote here: a crash event must be posted at once although uploading is off.
        Track.getInstance().reportEvent("java_crash", extension);

        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("java_crash", firstKvs(request).getString("event_id"));
    }

    @Test
    public void hotConfigStrategyStartsTheUploadToTheLogPlatform() throws Exception {
        StandInServer standIn = StandInServer.start();
        try {
            BSGameInfo info = BSGameInfo.getInstance();
            info.appId = "1001";
            info.appkey = "key-1001";
            info.cpId = "11";
            // Game identity and host list for the SDK's hot-config call, which is expected to
            // start Track's upload and deliver a batch count of 25.
            Constants.setHttpList("http://127.0.0.1");
            TrackStandIn.get().config.put("batchCount", 25);
            // the log platform's addresses as the SDK gives them to Track
            Track.trackConfigUrl = "https://line1-log.gamesdk.example/collector/admin/config";
            Track.reportUrl = "https://line1-log.gamesdk.example/collector/api/report";
            Track.getInstance().reportCustomEvent(true, "init", "initStart", "UO", "2", null);
            // The init event waits unsent until the hot-config call turns uploading on.
            awaitUnUploaded(1);

            // The call needs a live activity; Robolectric builds and resumes a plain one.
            ObraTixProxyHelper.getUoSdkHotConfig(Robolectric.buildActivity(Activity.class).setup().get());
            awaitUnUploaded(0);
            assertEquals("initStart", new JSONObject(TrackStandIn.get().logs("EVENT-LOG-TOPIC-1").get(0))
                    .getJSONObject("kvs").getString("event_id"));
            for (int i = 0; i < 100 && !"25".equals(Track.getTrackConfig().getBatch_count()); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("25", Track.getTrackConfig().getBatch_count());
        } finally {
            standIn.stop();
        }
    }

    @Test
    public void successCallbackRunsOnTheMainThreadLikeTheErrors() throws Exception {
        // One-slot array so the anonymous callback can record the thread it ran on.
        Thread[] ran = new Thread[1];
        HttpClientUtils.doRequest(server.url("/report").toString()).execute(new StringCallback() {
            @Override public void onSuccess(String result) { ran[0] = Thread.currentThread(); }
            @Override public void onError(Exception exception) { }
        });
        for (int i = 0; i < 100 && ran[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The success callback must be delivered on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), ran[0]);
    }

    @Test
    public void eventsQueuedBeforeTheLooperStartsAreAllHandled() throws Exception {
        Constructor<EventMessageLooper> create = EventMessageLooper.class.getDeclaredConstructor();
        create.setAccessible(true);
        // A second, not yet started looper replaces the singleton, so events posted before
        // startLooper must wait in its queue and still all be handled.
        EventMessageLooper looper = create.newInstance();
        Field instance = EventMessageLooper.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        Object started = instance.get(null);
        instance.set(null, looper);
        try {
            Track.getInstance().reportCustomEvent(true, "login", "early1", "UO", "2", null);
            Track.getInstance().reportCustomEvent(true, "login", "early2", "UO", "2", null);
            looper.startLooper();
            Track.getInstance().reportCustomEvent(true, "login", "later", "UO", "2", null);
            awaitUnUploaded(3);
        } finally {
            // Restores the original looper and stops the test one even when an assertion fails.
            instance.set(null, started);
            looper.quit();
        }
    }

    private static JSONObject firstKvs(RecordedRequest request) throws Exception {
        return new JSONObject(request.getBody().readUtf8()).getJSONArray("logs").getJSONObject(0).getJSONObject("kvs");
    }

    private void awaitUnUploaded(int count) throws Exception {
        // Polls about 5 s, idling the main looper each time, until the count of rows not yet
        // uploaded equals count, then asserts it.
        for (int i = 0; i < 100 && DbDataHelper.getInstance().queryUnUploadCount(app) != count; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, DbDataHelper.getInstance().queryUnUploadCount(app));
    }

    /** Polls the newest stored row of the event until its Uploaded flag is as wanted (uploads end on the main thread). */
    private JSONObject awaitRow(String eventId, int uploaded) throws Exception {
        JSONObject row = null;
        for (int i = 0; i < 100; i++) {
            String json = Track.getInstance().queryLatestBean(app, eventId);
            row = json == null ? null : new JSONObject(json);
            if (row != null && row.getInt("Uploaded") == uploaded) {
                return row;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Reports the last row seen, or null if the event was never stored.
        throw new AssertionError("row of " + eventId + ": " + row);
    }

    /** Track and its singletons are process-wide: each test (here or elsewhere) starts them afresh. */
    private static void resetTrack() throws Exception {
        setStatic(Track.class, "isInit", false);
        setStatic(ReportTrackInfo.class, "reportTrackInfor", null);
        // Dropping the database manager makes the next init open a fresh one.
        setStatic(DataBaseManager.class, "instance", null);
        // Replaced with an empty list so events cached by an earlier test don't leak into this
        // one.
        setStatic(Track.class, "cacheTrack", new java.util.ArrayList<>());
        // Robolectric drops the looper's messages after each test, which strands the events still
        // queued then: the next events' messages would take those first
        setStatic(EventMessageQueue.class, "mInstance", null);
        Track.isOpenRemote = false;
    }

    /**
     * Sets a private static field by reflection; the null target is what static fields take.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Inner class so the config and report URLs come from this test's server; the fixed ids are
     * the values asserted in requests and rows.
     */
    private class TestDelegate implements TrackBaseInfoDelegate {
        @Override public boolean enableReport() { return true; }
        @Override public String getConfigUrl() { return server.url("/config").toString(); }
        @Override public String getReportUrl() { return server.url("/report").toString(); }
        @Override public String getProductId() { return "1"; }
        @Override public String getGameId() { return "game-1"; }
        @Override public String getServerId() { return "server-1"; }
        @Override public String getChannelId() { return "1"; }
        @Override public String getMerchantId() { return "m-1"; }
        @Override public String getSdkType() { return "1"; }
        @Override public String getSdkVer() { return "4.4.1"; }
        @Override public String getLogAppId() { return "log-app"; }
        @Override public String getLogTopicId() { return "EVENT-LOG-TOPIC"; }
        @Override public String getUdid() { return "udid-1"; }
        @Override public String getBuvid() { return "buvid-1"; }
        @Override public String getBdid() { return "bdid-1"; }
        @Override public String getModel() { return "Pixel"; }
        @Override public String getBrand() { return "google"; }
        @Override public String getOSVersion() { return "15"; }
        @Override public String getUid() { return "uid-1"; }
        @Override public String getGameOpenId() { return "open-1"; }
        @Override public String getAdid() { return ""; }
        @Override public String getOneSdkVersion() { return "1.0"; }
    }
}
