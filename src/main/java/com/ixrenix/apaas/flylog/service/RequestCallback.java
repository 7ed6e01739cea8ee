/*
 * Single-method callback that receives a result of type T, which may be null.
 */
package com.ixrenix.apaas.flylog.service;

import androidx.annotation.Nullable;

public interface RequestCallback<T> {
    void cb(@Nullable T result);
}
