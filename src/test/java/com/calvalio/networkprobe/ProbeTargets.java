/*
 * Starts loopback probe targets for the network-probe tests and points the tracking library at one
 * of them. The constructor binds every socket, starts the HTTP server, whose dispatcher routes by
 * path, and starts two daemon threads that echo TCP and UDP. config() lists the targets as the
 * probe's JSON config, and base() gives the HTTP root. Tracking events posted to /report are
 * parsed on the server's threads into a shared list that awaitEvents polls. Call trackTo before
 * the code that reports. Call close after the test: it waits for pending uploads while /report
 * still answers, then resets tracking and closes every socket.
 */
package com.calvalio.networkprobe;

import android.app.Application;
import android.os.Handler;

import com.base.trackingdata.Track;
import com.base.trackingdata.common.TrackBaseInfoDelegate;
import com.base.trackingdata.http.HttpConfig;
import com.base.trackingdata.mq.EventMessageLooper;
import com.base.trackingdata.mq.EventMessageQueue;
import com.base.trackingdata.report.ReportTrackInfo;
import com.base.trackingdata.storage.database.DataBaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Probe targets on 127.0.0.1 for the tests: one MockWebServer (/ for HTTP, /download, /ws and
 * the silent /silent, the config path, /report for the tracking events, /fail), a TCP echo, a UDP echo,
 * a TCP port that never answers and a closed port.
 */
class ProbeTargets implements AutoCloseable {
    final MockWebServer web = new MockWebServer();
    /**
     * Port 0 lets the system pick a free loopback port, which tests read back with getLocalPort.
     */
    final ServerSocket tcp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    final DatagramSocket udp = new DatagramSocket(0, InetAddress.getLoopbackAddress());
    /**
     * Nothing calls accept on it, so connections can only wait in its backlog of 50 and never get
     * a byte back.
     */
    final ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress()); // never accepts
    /**
     * A port that was bound and then released before any test runs, so nothing listens on it.
     */
    final int closedPort;
    /**
     * Volatile because a test may swap it while the server's dispatch thread reads it; the 404
     * default covers tests that set no config.
     */
    volatile MockResponse configReply = new MockResponse().setResponseCode(404);
    /**
     * Copy-on-write because server threads append to it while the test thread reads and copies it.
     */
    private final List<Map<String, String>> events = new CopyOnWriteArrayList<>();

    ProbeTargets() throws IOException {
        // Binding an ephemeral port and closing it at once leaves behind a port number with no
        // listener.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // A prefix match, so any path under the config route, including a query string,
                // gets the current reply.
                if (path.startsWith("/netcheck/config/safe")) return configReply;
                if (path.equals("/report")) return report(request.getBody().readUtf8());
                // The 100 ms header delay gives the HTTP probe a latency it can measure.
                if (path.equals("/")) return new MockResponse().setBody("ok").setHeadersDelay(100, TimeUnit.MILLISECONDS);
                if (path.equals("/fail")) return new MockResponse().setResponseCode(503).setBody("down");
                // 64 KiB of zero bytes for the download probe.
                if (path.equals("/download")) return new MockResponse().setBody(new Buffer().write(new byte[64 * 1024]));
                // Both paths accept the WebSocket upgrade, but only /ws echoes text back, so
                // /silent stays open without answering; the listener checks the path captured from
                // this request.
                if (path.equals("/ws") || path.equals("/silent")) return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        if (path.equals("/ws")) webSocket.send(text);
                    }

                    @Override
                    public void onClosing(WebSocket webSocket, int code, String reason) {
                        // Answering the close with the peer's own code completes the close
                        // handshake.
                        webSocket.close(code, null);
                    }
                });
                return new MockResponse().setResponseCode(404);
            }
        });
        web.start(InetAddress.getLoopbackAddress(), 0);
        // Each connection is read until the buffer holds TEST_DATA_BYTES.length bytes or the peer
        // ends the stream, and then those n bytes are written back. Closing tcp makes accept
        // throw, and the isClosed check then ends the loop.
        daemon(() -> {
            while (!tcp.isClosed()) {
                try (Socket socket = tcp.accept()) {
                    byte[] buf = new byte[Constant.TEST_DATA_BYTES.length];
                    InputStream in = socket.getInputStream();
                    int n = 0, len;
                    while (n < buf.length && (len = in.read(buf, n, buf.length - n)) > 0) n += len;
                    socket.getOutputStream().write(buf, 0, n);
                } catch (IOException ignored) {
                }
            }
        });
        daemon(() -> {
            // One 512-byte buffer is reused; a longer datagram is cut to 512 bytes, and only
            // getLength bytes are echoed to the sender's address.
            byte[] buf = new byte[512];
            while (!udp.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    udp.receive(packet);
                    udp.send(new DatagramPacket(packet.getData(), packet.getLength(), packet.getSocketAddress()));
                } catch (IOException ignored) {
                }
            }
        });
    }

    /** Points the real Track at /report here (its singletons are process-wide: start them afresh). */
    void trackTo(Application app) throws Exception {
        resetTrack();
        // The delegate is a dynamic proxy: any method returning boolean answers true, getReportUrl
        // answers this server's /report, and every other method answers the string "1".
        Track.getInstance().init(app, (TrackBaseInfoDelegate) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TrackBaseInfoDelegate.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? (Object) true
                        : method.getName().equals("getReportUrl") ? base() + "/report" : "1"));
        Track.isOpenRemote = true;
    }

    private static void resetTrack() throws Exception {
        // a fresh event queue too: Robolectric drops the looper's messages after each test, which
        // strands the events still queued then (the next events' messages would take those first)
        for (Class<?> type : new Class<?>[]{ReportTrackInfo.class, DataBaseManager.class, EventMessageQueue.class}) {
            for (Field field : type.getDeclaredFields()) {
                if (field.getType() == type && Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        // isInit is private, so it is cleared through reflection like the fields above.
        Field isInit = Track.class.getDeclaredField("isInit");
        isInit.setAccessible(true);
        isInit.set(null, false);
        Track.isOpenRemote = false;
    }

    /**
     * Lets the uploads already handed to Track end while /report still answers: one that failed on
     * the closed server would post its error to the next test's main looper.
     */
    private static void awaitTrackUploads() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        // The looper handles messages in order, so once this posted runnable counts down, every
        // event message queued before it has been handled; the wait gives up after 5 s.
        new Handler(EventMessageLooper.getInstance().getLooper()).post(handled::countDown);
        handled.await(5, TimeUnit.SECONDS);
        // After that, the HTTP client's running and queued calls are polled every 50 ms for at
        // most 100 rounds, about 5 s.
        okhttp3.Dispatcher calls = HttpConfig.getInstance().getHttpClient().dispatcher();
        for (int i = 0; i < 100 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) Thread.sleep(50);
    }

    private MockResponse report(String body) {
        try {
            // Expects {"logs":[{"kvs":{...}}]}, where kvs.extensions is itself JSON text and so is
            // parsed a second time.
            JSONArray logs = new JSONObject(body).getJSONArray("logs");
            for (int i = 0; i < logs.length(); i++) {
                JSONObject kvs = logs.getJSONObject(i).getJSONObject("kvs");
                JSONObject extensions = new JSONObject(kvs.getString("extensions"));
                Map<String, String> event = new HashMap<>();
                for (Iterator<String> keys = extensions.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    event.put(key, extensions.optString(key, null));
                }
                // Put last, so it replaces any event_id key taken from the extensions.
                event.put("event_id", kvs.getString("event_id"));
                events.add(event);
            }
        } catch (Exception e) {
            // A body in any other shape fails with the body in the message.
            throw new AssertionError(body, e);
        }
        return new MockResponse().setBody("{}");
    }

    /** The tracking events uploaded so far, once at least count of them have arrived. */
    List<Map<String, String>> awaitEvents(int count) throws InterruptedException {
        // Polls every 50 ms for up to 200 rounds, about 10 s, then returns a copy of whatever has
        // arrived, so the caller must still check the size.
        for (int i = 0; i < 200 && events.size() < count; i++) Thread.sleep(50);
        return new ArrayList<>(events);
    }

    private static void daemon(Runnable runnable) {
        Thread thread = new Thread(runnable);
        // Daemon threads do not keep the JVM alive if a socket is left open.
        thread.setDaemon(true);
        thread.start();
    }

    String base() {
        return "http://127.0.0.1:" + web.getPort();
    }

    /** The probe config (a JSON array of AddressBean), every target plus the closed port. */
    String config() {
        // Each entry pairs a protocol code with a target: the HTTP root, the TCP echo, the UDP
        // echo, the /ws socket, /download and, last, the closed TCP port.
        return "[{\"protocol\":1,\"host\":\"" + base() + "\"},"
                + "{\"protocol\":2,\"host\":\"127.0.0.1\",\"port\":" + tcp.getLocalPort() + "},"
                + "{\"protocol\":3,\"host\":\"127.0.0.1\",\"port\":" + udp.getLocalPort() + "},"
                + "{\"protocol\":5,\"host\":\"ws://127.0.0.1:" + web.getPort() + "/ws\"},"
                + "{\"protocol\":6,\"host\":\"" + base() + "/download\"},"
                + "{\"protocol\":2,\"host\":\"127.0.0.1\",\"port\":" + closedPort + "}]";
    }

    @Override
    public void close() throws Exception {
        // Uploads are awaited before the reset and before the server shuts down, so none ends
        // against a closed /report.
        Track.isOpenRemote = false;
        awaitTrackUploads();
        resetTrack();
        // Closing tcp and udp makes their echo loops exit.
        tcp.close();
        silent.close();
        udp.close();
        web.shutdown();
    }
}
