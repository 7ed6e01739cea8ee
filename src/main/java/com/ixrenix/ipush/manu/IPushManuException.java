package com.ixrenix.ipush.manu;

import com.ixrenix.ipush.core.exp.CodedException;

/**
 * Wraps a failure of a vendor channel with the fixed code -400.
 */
public class IPushManuException extends CodedException {
    public IPushManuException(Exception exception) {
        super(-400, exception);
    }
}
