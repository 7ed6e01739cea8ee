package com.ixrenix.ipush.core.data;

/**
 * Result codes of server responses and command results; 0 is success.
 */
public enum ErrorCode {
    SUCCESS(0),
    ERROR(-1);

    public final int value;

    ErrorCode(int value) {
        this.value = value;
    }
}
