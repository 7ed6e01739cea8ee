package com.ixrenix.ipush.core.data;

/**
 * Result of an IPushCommand, as the app's IPushMsgReceiver gets it.
 */
public class IPushCommandMessage {
    public final String commandKey;
    public final ErrorCode resultCode;
    public final String errorMsg;
    public final String extra;

    public IPushCommandMessage(String commandKey, ErrorCode resultCode, String errorMsg, String extra) {
        this.commandKey = commandKey;
        this.resultCode = resultCode;
        this.errorMsg = errorMsg;
        this.extra = extra;
    }
}
