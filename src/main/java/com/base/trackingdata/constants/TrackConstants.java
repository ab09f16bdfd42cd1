package com.base.trackingdata.constants;

public class TrackConstants {
    /**
     * Log platform app id and topic; Track.init fills both from the delegate.
     */
    public static String APPID = "";
    public static String TOPICID = "";
    /**
     * Page name of the network probe's events; their rows go to their own topic.
     */
    public static final String PROBE_NETWORK_EVENT_ID = "probe_network";
    public static final String TOPIC_ID_PROBE_NETWORK = "PROBE-NETWORK-TOPIC";
}
