package com.calvalio.networkprobe.request;

import java.net.InetAddress;

import okhttp3.HttpUrl;

/**
 * One probe target from the cached config. protocol: 1 http, 2 tcp, 3 udp, 5 websocket,
 * 6 download. The tasks set inetAddress to the address they are trying.
 */
public class ProbeRequest {
    public final int protocol;
    public final String host;
    public final int port;
    public InetAddress inetAddress;

    public ProbeRequest(int protocol, String host, int port) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
    }

    /**
     * The target's URL or label: an http(s) URL in the form OkHttp gives for request.url(), so
     * NetworkEventListener's timings are found under it; another URL as written; else host:port
     * (or host when no port is set).
     */
    public String getPath() {
        if (host.contains("://")) {
            HttpUrl url = HttpUrl.parse(host);
            return url != null ? url.toString() : host;
        }
        return port > 0 ? host + ":" + port : host;
    }
}
