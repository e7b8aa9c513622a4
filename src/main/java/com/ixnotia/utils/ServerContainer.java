/*
 * Immutable address pair; DMVPhoneModel builds one from the configured server string and
 * ServerConfig puts getBaseUrl() in front of each call's path.
 */
package com.ixnotia.utils;

/**
 * A server's addresses: the first is the base address the requests go to.
 */
public class ServerContainer {
    private final String baseUrl;
    private final String secondUrl;

    public ServerContainer(String baseUrl, String secondUrl) {
        this.baseUrl = baseUrl;
        this.secondUrl = secondUrl;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
