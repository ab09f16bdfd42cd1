/*
 * Holds the measurements and outcome of one probe of one request: timestamps in epoch
 * milliseconds, costs in milliseconds, resolved addresses, status code and message. Tasks fill its
 * public fields directly, and getDns and toMap turn them into strings for reporting.
 */
package com.calvalio.networkprobe.response;

import com.calvalio.networkprobe.request.ProbeRequest;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProbeResponse {

    public final ProbeRequest probeRequest;

    public long start;

    public int totalCost;

    public InetAddress inetAddress;

    public List<InetAddress> inetAddressList;

    public int statusCode;

    public int pingCost;

    public InetAddress pingInetAddress;

    public boolean pingResult;

    public long dnsStart;

    public int dnsCost;

    public long connectStart;

    public int connectCost;

    public boolean result;

    public String msg;

    public ProbeResponse(ProbeRequest probeRequest) {
        this.probeRequest = probeRequest;
    }

    public String getDns() {
        if (inetAddressList != null) {
            StringBuffer sb = new StringBuffer();
            for (InetAddress inetAddress : inetAddressList) {
                if (inetAddress != null) {
                    sb.append(inetAddress.getHostAddress()).append(";");
                }
            }

            // strip the trailing separator, if any address was appended
            return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
        }
        return null;
    }

    /**
     * Flattens the response into string pairs. Costs that were never set come out as "0", while
     * ip, dns_result and error_msg may be null. probeRequest must be non-null here, since its path
     * is read.
     */
    public Map<String, String> toMap() {
        Map<String, String> extension = new HashMap<>();
        extension.put("url", probeRequest.getPath());
        extension.put("ip", inetAddress == null ? null : inetAddress.getHostAddress());
        extension.put("dns_cost", String.valueOf(dnsCost));
        extension.put("dns_result", getDns());
        extension.put("connect_cost", String.valueOf(connectCost));
        extension.put("status_code", String.valueOf(statusCode));
        extension.put("total_cost", String.valueOf(totalCost));
        extension.put("result", result ? "1" : "0");
        extension.put("error_msg", msg);
        return extension;
    }
}
