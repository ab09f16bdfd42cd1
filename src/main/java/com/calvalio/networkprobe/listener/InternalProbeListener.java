/*
 * Callback set that an action and its per-host tasks report through: start, the DNS result with
 * its cost, each host's start and then finish or error, and finally completion or an error with a
 * type, message and extension map.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.net.InetAddress;
import java.util.List;
import java.util.Map;

/**
 * What an action and its tasks report while they run.
 */
public interface InternalProbeListener {
    void onStart();

    void onDnsForHost(String host, List<InetAddress> inetAddressList, int cost);

    void onProbeOneHostStart(ProbeRequest probeRequest);

    void onProbeOneHostFinish(ProbeResponse response);

    void onProbeOneHostError(ProbeResponse response);

    void onComplete();

    void onError(String type, String msg, Map<String, String> extension);
}
