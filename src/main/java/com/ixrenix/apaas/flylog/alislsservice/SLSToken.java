/*
 * Carries the same four values as SLSConfig, fixed by the constructor; an instance is what a
 * TokenUpdate implementation passes to UpdateCallback.cb.
 */
package com.ixrenix.apaas.flylog.alislsservice;

import androidx.annotation.NonNull;

public class SLSToken {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Kept as passed in; no unit or range is enforced here.
     */
    private long expiration;

    public SLSToken(@NonNull String accessKeyId, @NonNull String accessKeySecret, @NonNull String securityToken, long expiration) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
        this.securityToken = securityToken;
        this.expiration = expiration;
    }

    String getAccessKeyId() {
        return accessKeyId;
    }

    String getAccessKeySecret() {
        return accessKeySecret;
    }

    String getSecurityToken() {
        return securityToken;
    }

    long getExpiration() {
        return expiration;
    }
}
