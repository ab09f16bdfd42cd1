/*
 * Checks AttriConfigHelper.getConfig against a local mock server. A good reply is checked for the
 * request that produced it and for what it applies: the attribute blocklist, the path-to-code map
 * and the cached body. An HTTP 500 still completes and leaves the cached config in use, and an
 * empty game id completes at once with no request.
 */
package com.base.commonlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.base.commonlib.device.AttriBlackHelper;
import com.base.commonlib.device.DeviceUtil;
import com.base.commonlib.device.ValueType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AttriConfigHelperTest {
    /**
     * Reply with one blocked attribute code, 112, and a params list k = [101, 102] that dataList
     * binds to the path /p; the assertions look for exactly these values.
     */
    private static final String BODY = "{\"data\":{\"blockedField\":[112],\"paramsMap\":{\"k\":[101,102]},"
            + "\"dataList\":[{\"pathName\":\"/p\",\"paramsKey\":\"k\"}]}}";

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Counts completion callbacks; fetch compares against the count before its own call.
     */
    private final AtomicInteger completed = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The blocklist is static, so it is emptied before each test, leaving 112 unblocked unless
        // this test's config blocks it.
        AttriBlackHelper.setBlackList(new ArrayList<Integer>());
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Starts a fetch and waits up to 10 seconds for its callback.
     */
    private void fetch() throws InterruptedException {
        int before = completed.get();
        AttriConfigHelper.getConfig(context, "http://127.0.0.1:" + server.getPort(), "1", "game7", "3.2.0",
                completed::incrementAndGet);
        long end = System.currentTimeMillis() + 10_000;
        // Polls instead of blocking, because each pass idles the main looper on this thread so
        // that a callback posted to the main thread can run.
        while (completed.get() == before && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Exactly one more callback, so a completion reported twice also fails.
        assertEquals(before + 1, completed.get());
    }

    @Test
    public void fetchesAppliesAndCachesTheConfig() throws Exception {
        server.enqueue(new MockResponse().setBody(BODY));
        fetch();

        RecordedRequest request = server.takeRequest();
        HttpUrl url = request.getRequestUrl();
        assertEquals("GET", request.getMethod());
        assertEquals("/sdk-hot-deploy/businessPath/client/config", url.encodedPath());
        assertEquals("1", url.queryParameter("productId"));
        assertEquals("game7", url.queryParameter("gameId"));
        assertEquals("3.2.0", url.queryParameter("sdkVersion"));
        assertEquals("android", url.queryParameter("os"));
        assertEquals(36, url.queryParameter("requestId").length());

        assertTrue(AttriBlackHelper.isAttriInBlack(112));
        // The path /p leads through paramsKey k to the list [101, 102].
        assertEquals(Arrays.asList(101, 102), AttriConfigHelper.getCodeListByPath("/p"));
        assertEquals(BODY, DeviceUtil.getInstance(context).getConfigInfo());
        // Agrees to the privacy policy first, so an empty operator below cannot come from the
        // privacy gate, which DeviceUtilTest shows returning "" before agreement.
        DeviceUtil.getInstance(context).setAgreePrivacyPolicy();
        assertEquals("", DeviceUtil.getInstance(context).getNetworkOperator(ValueType.REAL_TIME));
    }

    @Test
    public void anErrorStillCompletesAndTheCacheIsUsed() throws Exception {
        // Seeds the cache with the good body before a failing fetch; because setUp cleared the
        // blocklist, a blocked 112 afterwards can only come from the cache.
        DeviceUtil.getInstance(context).saveConfigInfo(BODY);
        server.enqueue(new MockResponse().setResponseCode(500));
        fetch();

        assertTrue(AttriBlackHelper.isAttriInBlack(112));
        // The failed reply leaves the cached body unchanged.
        assertEquals(BODY, DeviceUtil.getInstance(context).getConfigInfo());
    }

    @Test
    public void missingArgumentsCompleteAtOnceWithoutARequest() throws Exception {
        // An empty gameId ends the call before any request, and the callback has already run when
        // getConfig returns, so no waiting is needed.
        AttriConfigHelper.getConfig(context, "http://127.0.0.1:" + server.getPort(), "1", "", "3.2.0",
                completed::incrementAndGet);
        assertEquals(1, completed.get());
        assertEquals(0, server.getRequestCount());
        assertFalse(AttriBlackHelper.isAttriInBlack(112));
    }
}
