package com.ixrenix.ipush.core.data;

/**
 * The SDK activity a log line belongs to.
 */
public enum IPush4LogAction {
    COMMON,
    REG,
    MSG_ARRIVED,
    PUB_COMM
}
