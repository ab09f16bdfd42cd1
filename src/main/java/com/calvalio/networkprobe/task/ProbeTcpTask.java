/*
 * Resolves the request's host itself, reports the lookup and its cost to the listener, then tries
 * each address in order until one succeeds. An attempt connects, writes the test bytes, reads back
 * up to as many bytes, and reports its own finish or error. So the listener may see several errors
 * before one finish. When no address is found, a single "dns error" is reported.
 * probeRequest.inetAddress is overwritten for each attempt, and probeTcp and the ping read it from
 * there.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.Constant;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.CloseableUtil;
import com.calvalio.networkprobe.utils.LogUtil;
import com.calvalio.networkprobe.utils.NetworkUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class ProbeTcpTask implements ITask {

    private final ProbeRequest probeRequest;
    private final InternalProbeListener mListener;

    private byte[] data;
    private int timeout;

    private ProbeTcpTask(ProbeRequest probeRequest, InternalProbeListener listener) {
        this.probeRequest = probeRequest;
        this.mListener = listener;
    }

    public static ProbeTcpTask newTask(ProbeRequest probeRequest, RealAction action) {
        ProbeTcpTask task = new ProbeTcpTask(probeRequest, action.getInternalProbeListener());
        task.data = Constant.TEST_DATA_BYTES;
        // In seconds. Applied to connect and to each read.
        task.timeout = 10;
        return task;
    }

    @Override
    public void execute() {
        String path = probeRequest.getPath();
        mListener.onProbeOneHostStart(probeRequest);
        long dnsStart = System.currentTimeMillis();
        InetAddress[] inetAddresses = NetworkUtil.dns(probeRequest.host);
        int dnsCost = (int) (System.currentTimeMillis() - dnsStart);
        List<InetAddress> inetAddressList = null;
        if (inetAddresses != null) {
            inetAddressList = Arrays.asList(inetAddresses);
        }
        // Called even when the lookup fails; a null result from dns gives a null list here.
        mListener.onDnsForHost(path, inetAddressList, dnsCost);

        if (inetAddresses != null && inetAddresses.length != 0) {
            for (InetAddress inetAddress : inetAddresses) {
                ProbeResponse probeResponse = new ProbeResponse(probeRequest);
                // Every attempt starts its clock at the DNS start, so its totalCost includes the
                // lookup and all earlier attempts. For example, 20 ms of DNS plus a first address
                // timing out after 10000 ms puts the second attempt's total above 10020 ms.
                probeResponse.start = dnsStart;
                probeResponse.dnsCost = dnsCost;
                probeResponse.inetAddressList = inetAddressList;
                probeRequest.inetAddress = inetAddress;
                probeResponse.inetAddress = inetAddress;
                // Stops at the first address whose probe succeeds; later addresses are not tried.
                if (probeTcp(probeRequest, probeResponse)) break;
            }
        } else {
            ProbeResponse probeResponse = new ProbeResponse(probeRequest);
            probeResponse.start = dnsStart;
            probeResponse.dnsCost = dnsCost;
            probeResponse.result = false;
            probeResponse.msg = "dns error";
            probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
            mListener.onProbeOneHostError(probeResponse);
        }
    }

    private boolean probeTcp(ProbeRequest probeRequest, ProbeResponse probeResponse) {
        Socket socket = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(probeRequest.inetAddress, probeRequest.port);
            socket = new Socket();
            long connectStart = System.currentTimeMillis();
            // The timeout covers connect and each read below, so a peer that neither sends nor
            // closes ends in a failure.
            socket.setSoTimeout(timeout * 1000);
            socket.connect(socketAddress, timeout * 1000);
            // Connect cost covers only the connect call, not the DNS time before it.
            probeResponse.connectCost = (int) (System.currentTimeMillis() - connectStart);
            outputStream = socket.getOutputStream();
            //向tcp服务器发送测试数据
            outputStream.write(data);
            inputStream = socket.getInputStream();
            int len = 0;
            int received = 0;
            // Sized to the test data, so at most that many bytes are read back.
            byte[] dataFromServer = new byte[Constant.TEST_DATA_BYTES.length];
            while (true) {
                // Each read asks for the rest of the buffer. Once the buffer is full, a
                // zero-length read returns 0 and ends the loop; end of stream returns -1; a silent
                // peer hits the read timeout and throws. For example, with 64 bytes, reads of 40
                // and 24 fill it, and the next read asks for 0 and breaks.
                len = inputStream.read(dataFromServer, received, dataFromServer.length - received);
                if (len <= 0) {
                    break;
                }
                received += len;
            }

            // Success needs only that connect, write and reads finish without an exception; how
            // many bytes came back is not checked.
            probeResponse.result = true;
        } catch (Exception e) {
            probeResponse.result = false;
            probeResponse.msg = e.getMessage();
            if (LogUtil.isDebuggable) e.printStackTrace();
        } finally {
            CloseableUtil.close(inputStream);
            CloseableUtil.close(outputStream);
            CloseableUtil.close(socket);
        }

        probeResponse.totalCost = (int) (System.currentTimeMillis() - probeResponse.start);
        if (probeResponse.result) {
            mListener.onProbeOneHostFinish(probeResponse);
        } else {
            NetworkUtil.ping(probeRequest, probeResponse);
            mListener.onProbeOneHostError(probeResponse);
        }
        return probeResponse.result;
    }
}
