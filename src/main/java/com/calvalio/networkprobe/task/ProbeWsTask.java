/*
 * Opens a WebSocket to the request's URL through the action's OkHttp client, sends "hello" once it
 * opens, and treats the first text message received as success. OkHttp runs the callbacks on its
 * own thread. They write the shared probeResponse and release a latch that the calling thread
 * waits on for up to 60 seconds. The failure callback runs a ping and reports an error. The
 * socket, once created, is closed before execute returns.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;
import com.calvalio.networkprobe.utils.NetworkUtil;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public class ProbeWsTask implements ITask {

    private final ProbeRequest probeRequest;
    private final InternalProbeListener mListener;
    private OkHttpClient okHttpClient;

    private ProbeWsTask(ProbeRequest probeRequest, InternalProbeListener listener) {
        this.probeRequest = probeRequest;
        this.mListener = listener;
    }

    public static ProbeWsTask newTask(ProbeRequest probeRequest, RealAction action) {
        ProbeWsTask task = new ProbeWsTask(probeRequest, action.getInternalProbeListener());
        task.okHttpClient = action.getOkHttpClient();
        return task;
    }

    @Override
    public void execute() {
        ProbeResponse probeResponse = new ProbeResponse(probeRequest);
        String url = probeRequest.getPath();
        mListener.onProbeOneHostStart(probeRequest);
        probeResponse.start = System.currentTimeMillis();
        final CountDownLatch countDownLatch = new CountDownLatch(1);
        WebSocket webSocket = null;
        try {
            Request request = new Request.Builder().url(url).build();
            // Returns at once; connecting and all callbacks happen asynchronously, which is why
            // the latch is needed.
            webSocket = okHttpClient.newWebSocket(request, new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    // Measured from probe start, so it spans request setup, DNS, connect and the
                    // upgrade handshake.
                    probeResponse.connectCost = (int) (System.currentTimeMillis() - probeResponse.start);
                    LogUtil.d("NetstatCheck", "[WebSocket][onOpen][cost]" + probeResponse.connectCost);
                    webSocket.send("hello");
                }

                // Only text frames are handled here. A binary reply leaves the latch untouched,
                // and the wait ends in a timeout.
                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    LogUtil.d("NetstatCheck", "[WebSocket][onMessage]" + text);
                    probeResponse.result = true;
                    probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
                    mListener.onProbeOneHostFinish(probeResponse);
                    countDownLatch.countDown();
                }

                // A close without failure does not count the latch down, so a server that closes
                // without replying ends in the 60-second timeout.
                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    LogUtil.d("NetstatCheck", "[WebSocket][onClosed]" + "code=" + code + "; reason=" + reason);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    probeResponse.result = false;
                    probeResponse.msg = (t != null ? t.getMessage() : "unknown reason");
                    LogUtil.e("NetstatCheck", "[WebSocket]onFailure--->" + probeResponse.msg);
                    probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
                    NetworkUtil.ping(probeRequest, probeResponse);
                    mListener.onProbeOneHostError(probeResponse);
                    countDownLatch.countDown();
                }
            });

            // If 60 s pass with neither callback, the catch below reports the error.
            if (!countDownLatch.await(60, TimeUnit.SECONDS)) {
                throw new Exception("websocket timeout");
            }
        } catch (Exception e) {
            // Releases the latch in case the exception came before any callback; counting down at
            // zero has no effect.
            countDownLatch.countDown();
            probeResponse.result = false;
            probeResponse.msg = e.getMessage();
            mListener.onProbeOneHostError(probeResponse);
            if (LogUtil.isDebuggable) e.printStackTrace();
        } finally {
            if (webSocket != null) {
                try {
                    // Exceptions from close are swallowed so the outcome reported above stands.
                    webSocket.close(4900, "end");
                } catch (Exception e) {
                }
            }
        }
    }
}
