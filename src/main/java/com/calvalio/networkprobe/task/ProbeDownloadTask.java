/*
 * Downloads the body of the request's URL through the action's OkHttp client and counts the bytes
 * read. It succeeds only when that count equals the declared content length. A 120-second timer on
 * the shared scheduled executor sets a volatile flag that ends the read loop early. After the
 * download, DNS, connect and total figures come from the ReportInfoStore entry for the URL when
 * there is one; otherwise the host is resolved directly. The listener hears of the start, then of
 * exactly one finish or error.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.ReportInfoStore;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.bean.ReportInfoBean;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;

import java.io.InputStream;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProbeDownloadTask implements ITask {

    private final ProbeRequest probeRequest;
    private final InternalProbeListener mListener;
    private OkHttpClient okHttpClient;

    /**
     * Written by the timer thread and read by the task thread, hence volatile.
     */
    private volatile boolean isStop;

    private ProbeDownloadTask(ProbeRequest probeRequest, InternalProbeListener listener) {
        this.probeRequest = probeRequest;
        this.mListener = listener;
    }

    /**
     * The only way to build a task: the listener and the client are both pulled from the given
     * action.
     */
    public static ProbeDownloadTask newTask(ProbeRequest probeRequest, RealAction action) {
        ProbeDownloadTask task = new ProbeDownloadTask(probeRequest, action.getInternalProbeListener());
        task.okHttpClient = action.getOkHttpClient();
        return task;
    }

    @Override
    public void execute() {
        ProbeResponse probeResponse = new ProbeResponse(probeRequest);
        String url = probeRequest.getPath();
        mListener.onProbeOneHostStart(probeRequest);
        probeResponse.start = System.currentTimeMillis();
        Future future = null;
        Response response = null;
        try {
            future = timeout();
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            response = okHttpClient.newCall(request).execute();
            probeResponse.statusCode = response.code();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                InputStream is = responseBody.byteStream();
                byte[] buf = new byte[1024];
                int len = 0;
                int sum = 0;
                //超时取消
                while ((len = is.read(buf)) > 0) {
                    // The flag is checked only after a read returns. So the loop ends on end of
                    // stream, or on the first read that completes after the timer fired.
                    sum += len;
                    if (isStop) {
                        break;
                    }
                }
                // For example, a 5000-byte body read fully succeeds, while one stopped at 3000
                // gives "download timeout,  downloadLength:3000". A body of unknown length reports
                // -1 here, so it always takes one of the failure messages.
                if (sum == responseBody.contentLength()) {
                    probeResponse.result = true;
                } else {
                    if (isStop) {
                        probeResponse.msg = "download timeout,  downloadLength:" + sum;
                    } else {
                        probeResponse.msg = "length not match(contentLength:" + responseBody.contentLength() +"; downloadLength:" + sum + ")";
                    }
                    probeResponse.result = false;
                }

                responseBody.close();
            } else {
                probeResponse.result = false;
                probeResponse.msg = "code:" + response.code() + "; msg:" + response.message();
            }
        } catch (Exception e) {
            probeResponse.result = false;
            probeResponse.msg = e.getMessage();
            if (LogUtil.isDebuggable) e.printStackTrace();
        } finally {
            if (response != null) {
                response.close();
            }
            if (future != null) {
                // Passing false drops the pending timer without interrupting anything; once the
                // download is over, the flag no longer matters.
                future.cancel(false);
            }
        }

        // DNS and connect figures already stored for this URL take precedence. Without them, total
        // cost is measured up to here and the URL's host is resolved directly.
        ReportInfoBean reportInfoBean = ReportInfoStore.getReportInfo(url);
        if (reportInfoBean == null) {
            // Without a stored entry, total cost spans the whole request and body read as timed
            // here.
            probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
            try {
                probeResponse.inetAddressList = Arrays.asList(InetAddress.getAllByName(HttpUrl.get(url).host()));
                if (probeResponse.inetAddressList != null && probeResponse.inetAddressList.size() > 0) {
                    // The first resolved address is kept on both request and response. A failed
                    // lookup only logs and leaves both unset.
                    probeRequest.inetAddress = probeResponse.inetAddressList.get(0);
                    probeResponse.inetAddress = probeRequest.inetAddress;
                }
            } catch (Exception e) {
                if (LogUtil.isDebuggable) e.printStackTrace();
            }
        } else { // 若之前已发起了dns|tcp请求，则值已有值
            probeResponse.totalCost = reportInfoBean.totalCost;
            probeResponse.dnsCost = reportInfoBean.dnsCost;
            probeResponse.connectCost = reportInfoBean.connectCost;
            probeResponse.inetAddressList = reportInfoBean.inetAddressList;
            probeRequest.inetAddress = reportInfoBean.inetAddress;
            probeResponse.inetAddress = probeRequest.inetAddress;
        }

        if (probeResponse.result) {
            mListener.onProbeOneHostFinish(probeResponse);
        } else {
            mListener.onProbeOneHostError(probeResponse);
        }
    }

    private Future timeout() {
        return RealAction.DEFAULT_SCHEDULED_EXECUTOR.schedule(new Runnable() {
            @Override
            public void run() {
                isStop = true;
            }
        }, 120, TimeUnit.SECONDS);
    }
}
