package com.base.minilauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.TextView;


import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.mq.EventMessageQueue;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MPLauncherTest {
    private static final String NO_WECHAT = "当前设备暂未安装微信";
    private final Application app = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    private final List<String> configReplies = new ArrayList<>();
    private final List<String> reports = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/report")) {
                    synchronized (reports) {
                        reports.add(URLDecoder.decode(request.getBody().readUtf8(), StandardCharsets.UTF_8));
                    }
                    return new MockResponse().setBody("{\"code\":0}");
                }
                String reply = configReplies.isEmpty() ? null : configReplies.remove(0);
                return reply == null ? new MockResponse().setResponseCode(500) : new MockResponse().setBody(reply);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        Track.isOpenRemote = false;
        server.shutdown();
    }

    private MPConfigDelegate delegate() {
        return (MPConfigDelegate) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{MPConfigDelegate.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getConfigRequestUrl": return "http://127.0.0.1:" + server.getPort();
                        case "getConfigRequestPath": return "/mp/config";
                        case "getAppKey": return "app-key";
                        default: return method.getName().substring(3);
                    }
                });
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static boolean latestToastIs(String text) {
        return ShadowToast.getLatestToast() != null
                && text.contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    @Test
    public void configRequestCarriesSignedParamsAndAppIdIsSaved() throws Exception {
        configReplies.add("{\"code\":\"0\",\"data\":{\"app_id\":\"wx-remote\"}}");
        MPLauncher.getInstance().launch(app, delegate());

        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/mp/config", request.getPath());
        HttpUrl form = HttpUrl.parse("http://form/?" + request.getBody().readUtf8());
        TreeMap<String, String> params = new TreeMap<>();
        for (String name : form.queryParameterNames()) {
            params.put(name, form.queryParameter(name));
        }
        String sign = params.remove("sign");
        assertEquals("GameId", params.get("game_id"));
        assertEquals("ChannelId", params.get("channel_id"));
        assertEquals(MPMD5.sign(String.join("", params.values()), "app-key"), sign);

        idleUntil(() -> latestToastIs(NO_WECHAT));
        assertEquals("wx-remote", MPConfigManager.getInstance().getLocalConfig());
    }

    @Test
    public void failedConfigRequestReusesTheSavedAppId() throws Exception {
        configReplies.add("{\"code\":\"0\",\"data\":{\"app_id\":\"wx-saved\"}}");
        MPLauncher.getInstance().launch(app, delegate());
        idleUntil(() -> latestToastIs(NO_WECHAT));
        ShadowToast.reset();

        MPLauncher.getInstance().launch(app, delegate());
        idleUntil(() -> latestToastIs(NO_WECHAT));
        assertEquals(2, server.getRequestCount());
        assertEquals("wx-saved", MPConfigManager.getInstance().getLocalConfig());
    }

    @Test
    public void trackerReportsWeChatRequestAndResponse() throws Exception {
        // events an earlier test left queued lost their looper messages when Robolectric reset the loopers
        Field queue = EventMessageQueue.class.getDeclaredField("mInstance");
        queue.setAccessible(true);
        queue.set(null, null);
        Track.getInstance().init(app, (TrackBaseInfoDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{TrackBaseInfoDelegate.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) true : method.getName().substring(3)));
        Track.reportUrl = server.url("/report").toString();
        Track.isOpenRemote = true;
        MPLauncher.getInstance().launch(app, delegate());

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.extData = "req-ext-data";
        MPTracker.trackReq(req);
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        resp.extMsg = "resp-ext-msg";
        MPTracker.trackResp(resp);

        idleUntil(() -> {
            synchronized (reports) {
                String all = String.join("\n", reports);
                return all.contains("req-ext-data") && all.contains("resp-ext-msg");
            }
        });
        synchronized (reports) {
            assertTrue(String.join("\n", reports).contains("launch_mini_program_failed"));
        }
    }
}
