/*
 * Gson target for the token answer; it is read only through getSLSToken.
 */
package com.ixrenix.apaas.flylog.service;

import com.ixrenix.apaas.flylog.alislsservice.SLSToken;

/**
 * Token answer of the log service.
 */
public class SLSTokenModel {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private long expiration;

    /**
     * Each call builds a new SLSToken; fields absent from the JSON pass as null or 0.
     */
    public SLSToken getSLSToken() {
        return new SLSToken(accessKeyId, accessKeySecret, securityToken, expiration);
    }
}
