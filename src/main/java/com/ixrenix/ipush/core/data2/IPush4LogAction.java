package com.ixrenix.ipush.core.data2;

/**
 * The SDK activity a log line belongs to.
 */
public enum IPush4LogAction {
    COMMON,
    REG,
    MSG_ARRIVED,
    PUB_COMM
}
