/*
 * Resolves the request's host, reports the lookup to the listener, then for each address sends the
 * test bytes in one datagram and waits for a reply. It stops at the first success. Each attempt
 * reports its own finish or error, with a ping run before each error. When no address is found, a
 * single "dns error" is reported. The request's inetAddress is set for each attempt because
 * probeUdp connects to it.
 */
package com.calvalio.networkprobe.task;

import com.calvalio.networkprobe.Constant;
import com.calvalio.networkprobe.action.RealAction;
import com.calvalio.networkprobe.listener.InternalProbeListener;
import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;
import com.calvalio.networkprobe.utils.LogUtil;
import com.calvalio.networkprobe.utils.NetworkUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class ProbeUdpTask implements ITask {

    private final ProbeRequest probeRequest;
    private final InternalProbeListener mListener;

    private byte[] data;
    private int timeout;

    private ProbeUdpTask(ProbeRequest probeRequest, InternalProbeListener listener) {
        this.probeRequest = probeRequest;
        mListener = listener;
    }

    public static ProbeUdpTask newTask(ProbeRequest probeRequest, RealAction action) {
        ProbeUdpTask task = new ProbeUdpTask(probeRequest, action.getInternalProbeListener());
        task.data = Constant.TEST_DATA_BYTES;
        // In seconds; applied only to the wait for a reply.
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

        mListener.onDnsForHost(path, inetAddressList, dnsCost);

        if (inetAddresses != null && inetAddresses.length != 0) {
            for (InetAddress inetAddress : inetAddresses) {
                ProbeResponse probeResponse = new ProbeResponse(probeRequest);
                // Attempts share the DNS start time, so each totalCost includes the lookup and all
                // earlier attempts.
                probeResponse.start = dnsStart;
                probeResponse.dnsCost = dnsCost;
                probeResponse.inetAddressList = inetAddressList;
                probeResponse.inetAddress = inetAddress;
                probeRequest.inetAddress = inetAddress;
                if (probeUdp(probeRequest, probeResponse)) break;
            }
        } else {
            ProbeResponse probeResponse = new ProbeResponse(probeRequest);
            probeResponse.start = dnsStart;
            probeResponse.dnsCost = dnsCost;
            probeResponse.result = false;
            probeResponse.msg = "dns error";
            // Same as measuring from probeResponse.start, which holds dnsStart.
            probeResponse.totalCost = (int) (System.currentTimeMillis() - dnsStart);
            mListener.onProbeOneHostError(probeResponse);
        }
    }

    private boolean probeUdp(ProbeRequest probeRequest, ProbeResponse probeResponse) {
        DatagramSocket datagramSocket = null;
        try {
            // A fresh socket for each attempt, closed in the finally block.
            datagramSocket = new DatagramSocket();
            datagramSocket.setSoTimeout(timeout * 1000);
            long connectStart = System.currentTimeMillis();
            // Connecting a datagram socket sends no packet. So connectCost measures only this
            // local call and does not show that the peer is reachable.
            datagramSocket.connect(probeRequest.inetAddress, probeRequest.port);
            probeResponse.connectCost = (int) (System.currentTimeMillis() - connectStart);

            DatagramPacket sentPacket = new DatagramPacket(data, data.length);
            datagramSocket.send(sentPacket);

            // The reply buffer holds as many bytes as were sent; a longer datagram is cut to that
            // size.
            DatagramPacket replyPacket = new DatagramPacket(new byte[data.length], data.length);
            // Blocks for up to 10 s. With no reply it throws SocketTimeoutException, which the
            // catch turns into a failure followed by a ping.
            datagramSocket.receive(replyPacket);

            // getData returns the buffer given above; getLength gives how many bytes arrived.
            byte[] dataFromServer = replyPacket.getData();
            // Any non-empty reply counts as success; its content is not compared with what was
            // sent, and a zero-length datagram is a failure.
            if (dataFromServer != null && replyPacket.getLength() != 0) {
                probeResponse.result = true;
            } else {
                probeResponse.result = false;
                probeResponse.msg = "receive data is empty";
            }
        } catch (Exception e) {
            probeResponse.result = false;
            probeResponse.msg = e.getMessage();
            if (LogUtil.isDebuggable) e.printStackTrace();
        } finally {
            if (datagramSocket != null) {
                datagramSocket.close();
            }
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
