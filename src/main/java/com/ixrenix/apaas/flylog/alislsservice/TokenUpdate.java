/*
 * Implementations obtain a fresh SLSToken and report it through the given callback.
 */
package com.ixrenix.apaas.flylog.alislsservice;

import androidx.annotation.NonNull;

public interface TokenUpdate {
    void update(@NonNull UpdateCallback callback);
}
