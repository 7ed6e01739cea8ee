/*
 * Stand-in for the MPush client SDK (com.brisavan.client): the settings MpushUtil gives. The
 * stand-in neither encrypts nor proxies, so the public key, client version and proxy flag are
 * accepted and not used.
 */
package com.brisavan.client;

public final class ClientConfig {

    private String allotServer;
    private String deviceId;
    private String userId;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public ClientConfig setPublicKey(String publicKey) {
        return this;
    }

    /** Base URL of the MPush stand-in server (stubs/mpush), e.g. http://mpush.example:9999. */
    public ClientConfig setAllotServer(String allotServer) {
        this.allotServer = allotServer;
        return this;
    }

    public ClientConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ClientConfig setClientVersion(String clientVersion) {
        return this;
    }

    public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) {
        return this;
    }

    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAllotServer() {
        return allotServer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserId() {
        return userId;
    }
}
