/*
 * Sends one GET for the request's URL through the action's OkHttp client and counts any successful
 * (2xx) response as success, without reading the body. Timing and addresses then come from the
 * ReportInfoStore entry for the URL. Without one, total cost is measured here and the host is
 * resolved directly. On failure, NetworkUtil.ping runs before the error is reported, so the
 * listener hears of the start and then exactly one finish or error.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.ReportInfoStore;
import com.calvalio.networkprobe.action.IAction;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.bean.ReportInfoBean;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;
import com.calvalio.networkprobe.utils.NetworkUtil;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProbeHttpTask implements ITask {

    private final ProbeRequest probeRequest;
    private final InternalProbeListener mListener;
    private OkHttpClient okHttpClient;
    private IAction action;

    private ProbeHttpTask(ProbeRequest probeRequest, InternalProbeListener listener) {
        this.probeRequest = probeRequest;
        this.mListener = listener;
    }

    /**
     * The only way to build a task: the listener, client and action all come from the given
     * action.
     */
    public static ProbeHttpTask newTask(ProbeRequest probeRequest, RealAction action) {
        ProbeHttpTask task = new ProbeHttpTask(probeRequest, action.getInternalProbeListener());
        task.okHttpClient = action.getOkHttpClient();
        task.action = action;
        return task;
    }

    @Override
    public void execute() {
        ProbeResponse probeResponse = new ProbeResponse(probeRequest);
        String url = probeRequest.getPath();
        mListener.onProbeOneHostStart(probeRequest);
        probeResponse.start = System.currentTimeMillis();
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            // Blocks until the response headers arrive. A network or URL failure throws and lands
            // in the catch with its message.
            Response response = okHttpClient.newCall(request).execute();
            probeResponse.statusCode = response.code();
            if (response.isSuccessful()) {
                // Closing the unread body ends the call, so callEnd stores its total cost.
                response.body().close();
                probeResponse.result = true;
            } else {
                probeResponse.result = false;
                // Only the HTTP reason phrase is kept as the message; the code itself is already
                // in statusCode.
                probeResponse.msg = response.message();
                response.close();
            }
        } catch (Exception e) {
            probeResponse.result = false;
            probeResponse.msg = e.getMessage();
            if (LogUtil.isDebuggable) e.printStackTrace();
        }
        List<InetAddress> inetAddressList = null;
        InetAddress inetAddress = null;
        ReportInfoBean reportInfoBean = ReportInfoStore.getReportInfo(url);
        if (reportInfoBean == null) { //说明上一步没有dns或tcp的解析数据
            // Without a stored entry, total cost covers the whole call and body close as timed
            // here.
            probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
            try {
                inetAddressList = Arrays.asList(InetAddress.getAllByName(HttpUrl.get(url).host()));
                if (inetAddressList != null && inetAddressList.size() > 0) {
                    inetAddress = inetAddressList.get(0);
                }
            } catch (Exception e) {
                if (LogUtil.isDebuggable) e.printStackTrace();
            }
        } else { // 若之前已发起了dns|tcp请求，则值已有值
            probeResponse.totalCost = reportInfoBean.totalCost;
            probeResponse.dnsCost = reportInfoBean.dnsCost;
            probeResponse.connectCost = reportInfoBean.connectCost;
            inetAddressList = reportInfoBean.inetAddressList;
            inetAddress = reportInfoBean.inetAddress;
        }
        // Assigned after either branch, so a failed lookup or a stored entry without an address
        // leaves null on both request and response.
        probeRequest.inetAddress = inetAddress;
        probeResponse.inetAddress = inetAddress;
        probeResponse.inetAddressList = inetAddressList;

        if (probeResponse.result) {
            mListener.onProbeOneHostFinish(probeResponse);
        } else {
            // Runs before the error callback and sees the address chosen above through
            // probeRequest.
            NetworkUtil.ping(probeRequest, probeResponse);
            mListener.onProbeOneHostError(probeResponse);
        }
    }

}
