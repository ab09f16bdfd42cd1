/*
 * Holder for one cached probe address, which RealAction turns into a ProbeRequest.
 */
package com.calvalio.networkprobe.bean;

public class AddressBean {
    public int protocol;
    public String host;
    public int port;

    public AddressBean() {
    }

    /**
     * Leaves port at 0.
     */
    public AddressBean(String host, int protocol) {
        this(host, 0, protocol);
    }

    public AddressBean(String host, int port, int protocol) {
        this.host = host;
        this.port = port;
        this.protocol = protocol;
    }
}
