/*
 * Checks that, once Skynet runs JCrashPlugin, an uncaught exception on a new thread both reaches
 * the default handler installed before the plugin started and is reported to the tracking
 * endpoint, which points here at a local mock server. The test relies on this order: reset and
 * initialise tracking, then set the report URL and the earlier handler, then start the plugins.
 * Because that handler is already in place when the plugins start, the plugin can pass the crash
 * on to it.
 */
package com.base.apm.jcrash;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.base.apm.Skynet;
import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.mq.EventMessageQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCrashPluginTest {

    @Test
    public void crashReachesPreviousHandlerAndReportServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // One queued reply, since the test expects a single report request.
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        // Port 0 lets the OS pick a free port, bound only to the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Kept so that finally restores the JVM-wide default handler for later tests.
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        AtomicReference<Throwable> previousGot = new AtomicReference<>();
        try {
            // events an earlier test left queued lost their looper messages when Robolectric reset the loopers
            Field queue = EventMessageQueue.class.getDeclaredField("mInstance");
            queue.setAccessible(true);
            queue.set(null, null);
            // The proxy answers every boolean method with true and every other method with its
            // name minus the first three characters, so a getX method returns "X"; this gives
            // non-empty base info without an implementation.
            Track.getInstance().init(app, (TrackBaseInfoDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class[]{TrackBaseInfoDelegate.class},
                    (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) true : method.getName().substring(3)));
            Track.reportUrl = server.url("/report").toString();
            // Records the throwable instead of ending the process, so the assertion can see
            // whether the plugin passed the crash on.
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previousGot.set(e));

            Skynet skynet = new Skynet.Builder(app).plugin(new JCrashPlugin()).build();
            Skynet.init(skynet);
            Skynet.with().startAllPlugins();
            // The exception ends only this thread and goes to the default handler; join waits
            // until that handler has run.
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("boom in game thread");
            });
            crashing.start();
            crashing.join();

            assertTrue(previousGot.get() instanceof IllegalStateException);
            // takeRequest returns null after 5 seconds without a request, which the next assertion
            // catches.
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertNotNull(request);
            // Decodes the escaped body so the exception text can be matched as plain text.
            String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
            assertTrue(body, body.contains("java_crash"));
            assertTrue(body, body.contains("java.lang.IllegalStateException: boom in game thread"));
            // The test class name appears only if the report carries the stack trace, whose frames
            // include this class's lambda.
            assertTrue(body, body.contains("JCrashPluginTest"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            server.shutdown();
        }
    }
}
