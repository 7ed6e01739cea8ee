/*
 * Holds an access key id, key secret, security token and expiration value, set only in the
 * constructor and read back through getters visible only inside this package.
 */
package com.ixrenix.apaas.flylog.alislsservice;

import androidx.annotation.NonNull;

public class SLSConfig {
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    /**
     * Stored exactly as given; nothing here checks its range or unit.
     */
    private long expiration;

    public SLSConfig(@NonNull String accessKeyId, @NonNull String accessKeySecret, @NonNull String securityToken, long expiration) {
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
