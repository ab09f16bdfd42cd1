/*
 * Holds the outcome of probing one host and renders it as a multi-line text report. toString picks
 * a layout by probeType. Types 1, 2 and 3 list the resolved addresses, then either the connected
 * IP and cost or ping details. Type 5 shows success with cost, or ping details on failure. Type 6
 * shows only success with cost, or failure. Any other type gives null. Every layout starts with a
 * masked host rather than the full one.
 */
package com.calvalio.networkprobe.bean;

import java.net.InetAddress;
import java.util.List;

public class ProbeRecordBean {
    /**
     * Selects the report layout in toString; final, like host, so it is fixed at construction.
     */
    public final int probeType;
    public final String host;
    /**
     * When null, the reports leave out the address line.
     */
    public List<InetAddress> inetAddressList;
    public String msg;
    /**
     * Printed in milliseconds, and only for successful results.
     */
    public int totalCost;
    /**
     * When set, pingInfo shows this address instead of the host string.
     */
    public InetAddress pingInetAddress;
    /**
     * The address reported as connected on success.
     */
    public InetAddress curInetAddress;
    public boolean pingResult;
    public int pingCost;
    public int connectCost;
    public boolean result;

    public ProbeRecordBean(int probeType, String host) {
        this.probeType = probeType;
        this.host = host;
    }

    /**
     * Joins resolved addresses with ';' and drops the trailing separator, e.g. two addresses give
     * "a;b". Null entries are skipped; a list with no address gives "".
     */
    private String getDns() {
        if (inetAddressList != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (InetAddress inetAddress : inetAddressList) {
                if (inetAddress != null) {
                    stringBuffer.append(inetAddress.getHostAddress()).append(";");
                }
            }
            return stringBuffer.length() > 0 ? stringBuffer.substring(0, stringBuffer.length() - 1) : "";
        }
        // Returns null, not "", when no address list was set; the callers check the list before
        // calling.
        return null;
    }

    @Override
    public String toString() {
        switch (probeType) {
            case 1:
                return httpInfo();
            case 2:
            case 3:
                return tcpInfo();
            case 5:
                return websocketInfo();
            case 6:
                return downloadInfo();
            default:
                break;
        }
        return null;
    }

    private String downloadInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Download: ").append(getMaskedHost()).append("\n");
        stringBuffer.append("Result: ");
        // A failed download adds no ping details and no cost.
        if (result) {
            stringBuffer.append("Download Success").append("\n");
            stringBuffer.append("Cost: ").append(totalCost).append("ms");
        } else {
            stringBuffer.append("Download Fail");
        }
        return stringBuffer.toString();
    }

    // masks the middle part of the host
    private String getMaskedHost() {
        StringBuffer stringBuffer = new StringBuffer();
        int prefixEndIndex = host.indexOf("://");
        if (prefixEndIndex > 0) {
            stringBuffer.append(host.substring(0, prefixEndIndex + 3));
        } else {
            stringBuffer.append(host.substring(0, 3));
        }
        stringBuffer.append("****");
        int len = host.length();
        // A host of SHOWN_TAIL_LENGTH characters or fewer keeps everything after its first
        // character, e.g. "abcd" gives "abc****bcd".
        stringBuffer.append(host.substring(len > SHOWN_TAIL_LENGTH ? len - SHOWN_TAIL_LENGTH : 1));
        return stringBuffer.toString();
    }

    private static final int SHOWN_TAIL_LENGTH = 4;

    private String websocketInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ").append(getMaskedHost()).append("\n");
        stringBuffer.append("Result: ");
        // Unlike the layouts for types 1 to 3, this one has no address list and no connected IP.
        if (result) {
            stringBuffer.append("Connect Success").append("\n");
            stringBuffer.append("Cost: ").append(totalCost).append("ms");
        } else {
            stringBuffer.append("Connect Fail").append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }

    private String pingInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Ping: ").append(pingInetAddress != null ? pingInetAddress.getHostAddress() : host)
                .append(pingResult ? " Success! " : " Fail! ")
                .append("Cost:")
                .append(pingCost).append("ms");
        return stringBuffer.toString();
    }

    private String httpInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ").append(getMaskedHost()).append("\n");
        if (inetAddressList != null) {
            stringBuffer.append("IP Resolve List: ").append(getDns()).append("\n");
        }
        if (result) {
            // Appends "null" when no connected address was recorded.
            stringBuffer.append("Connect IP: ").append(curInetAddress != null ? curInetAddress.getHostAddress() : null).append("\n");
            stringBuffer.append("Result: ").append("Connect Success").append("\n");
            stringBuffer.append("Cost: ").append(totalCost).append("ms");
        } else {
            stringBuffer.append("Result: ").append("Connect Fail").append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }

    private String tcpInfo() {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("Start Resolve: ").append(getMaskedHost()).append("\n");
        if (inetAddressList != null) {
            stringBuffer.append("IP Resolve List: ").append(getDns()).append("\n");
        }
        if (result) {
            stringBuffer.append("Connect IP: ").append(curInetAddress != null ? curInetAddress.getHostAddress() : null).append("\n");
            stringBuffer.append("Result: ").append("Connect Success").append("\n");
            stringBuffer.append("Cost: ").append(totalCost).append("ms");
        } else {
            stringBuffer.append("Result: ").append("Connect Fail").append("\n");
            stringBuffer.append(pingInfo());
        }
        return stringBuffer.toString();
    }
}
