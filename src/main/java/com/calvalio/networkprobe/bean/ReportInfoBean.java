package com.calvalio.networkprobe.bean;

import java.net.InetAddress;
import java.util.List;

/**
 * Timings of one OkHttp call, filled by NetworkEventListener. Times are epoch milliseconds,
 * costs milliseconds.
 */
public class ReportInfoBean {
    public long start;
    public int totalCost;
    public long dnsStart;
    public int dnsCost;
    public List<InetAddress> inetAddressList;
    public long connectStart;
    public int connectCost;
    public InetAddress inetAddress;
}
