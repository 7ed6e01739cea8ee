/*
 * Receives the outcome of TokenUpdate.update; the token may be null.
 */
package com.ixrenix.apaas.flylog.alislsservice;

import androidx.annotation.Nullable;

public interface UpdateCallback {
    void cb(@Nullable SLSToken token);
}
