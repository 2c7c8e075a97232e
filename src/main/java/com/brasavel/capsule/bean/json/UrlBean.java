package com.brasavel.capsule.bean.json;

/**
 * Server address for a device, sent to it by SMS.
 */
public class UrlBean {

    private String ip;

    private String port;

    private String channel;

    private String devicetype;

    public String getIp() {
        return ip;
    }

    public String getPort() {
        return port;
    }

    public String getChannel() {
        return channel;
    }

    public String getDevicetype() {
        return devicetype;
    }
}
