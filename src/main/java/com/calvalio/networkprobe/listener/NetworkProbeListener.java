/*
 * Game-facing outcome: one ProbeHostResult per host on completion, or a single message on failure.
 */
package com.calvalio.networkprobe.listener;

import com.calvalio.networkprobe.bean.ProbeHostResult;

import java.util.List;

/**
 * The game's listener for GscNetworkProbeHelper.probeNetwork(Context, NetworkProbeListener).
 */
public interface NetworkProbeListener {
    void onComplete(List<ProbeHostResult> results);

    void onError(String msg);
}
