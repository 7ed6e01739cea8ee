/*
 * Pairs an integer code with an exception; it does not extend Throwable, so it is passed as a
 * value, not thrown.
 */
package com.ixrenix.ipush.core.exp;

public class CodedException {
    public int code;
    public Exception exception;
    public CodedException(int code, Exception exception) {
        this.code = code;
        this.exception = exception;
    }
}
