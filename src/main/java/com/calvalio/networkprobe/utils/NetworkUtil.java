/*
 * Resolves host names and checks host reachability, swallowing exceptions so callers get null or
 * false rather than an error.
 */
package com.calvalio.networkprobe.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.calvalio.networkprobe.request.ProbeRequest;
import com.calvalio.networkprobe.response.ProbeResponse;

import java.net.InetAddress;

public class NetworkUtil {

    /**
     * 功能描述：域名解析
     */
    public static InetAddress[] dns(String host) {
        // Stays null when the lookup throws, for example on an unknown host.
        InetAddress[] inetAddresses = null;
        try {
            inetAddresses = InetAddress.getAllByName(host);
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }
        }
        return inetAddresses;
    }

    /**
     * 功能描述：Ping
     */
    public static void ping(ProbeRequest probeRequest, ProbeResponse probeResponse) {
        long startTime = System.currentTimeMillis();
        boolean reachable = false;
        InetAddress inetAddress = null;

        try {

            Uri uri = Uri.parse(probeRequest.host);
            LogUtil.d("NetstatCheck", "[ping]host:" + uri.getHost());
            String host = uri.getHost();
            inetAddress = InetAddress.getByName(TextUtils.isEmpty(host)?probeRequest.host:host);
            reachable = inetAddress.isReachable(10000);
        } catch (Exception e) {
            if (LogUtil.isDebuggable) {
                e.printStackTrace();
            }
        }
        probeResponse.pingInetAddress = inetAddress;
        probeResponse.pingResult = reachable;
        // The cost covers name resolution as well as the reachability check, which waits up to
        // 10000 ms; on failure the address may be null and the result false.
        probeResponse.pingCost = (int) (System.currentTimeMillis() - startTime);
    }


}
