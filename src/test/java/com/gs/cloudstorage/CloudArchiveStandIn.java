package com.gs.cloudstorage;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import standin.CloudArchiveServer;

/** Test helper: the cloud archive stand-in served on 127.0.0.1, and a wait on the main looper. */
public final class CloudArchiveStandIn {
    public final CloudArchiveServer server = new CloudArchiveServer();
    public final MockWebServer web = new MockWebServer();

    public CloudArchiveStandIn() throws IOException {
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                CloudArchiveServer.Reply reply = server.handle(request.getMethod(), request.getPath(), request.getBody().readByteArray());
                return new MockResponse().setResponseCode(reply.status).setHeader("Content-Type", reply.contentType)
                        .setBody(new Buffer().write(reply.body));
            }
        });
        web.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    public String baseUrl() {
        return web.url("/cloud-storage").toString();
    }

    /** Runs the main looper until the condition holds (callbacks arrive there). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no callback within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
