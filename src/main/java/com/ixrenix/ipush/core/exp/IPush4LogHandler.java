/*
 * The four public builders differ only in the layer text they pass to make.
 */
package com.ixrenix.ipush.core.exp;

import com.ixrenix.ipush.core.data.IPush4LogAction;

/**
 * Formats log lines as "[layer][action][tag] message", the layer telling which part of the SDK
 * wrote them.
 */
public class IPush4LogHandler {

    public static String makeBizLog(String tag, IPush4LogAction action, String msg) {
        return make("BIZ", tag, action, msg);
    }

    public static String makeClientLog(String tag, IPush4LogAction action, String msg) {
        return make("CLIENT", tag, action, msg);
    }

    public static String makeServiceLog(String tag, IPush4LogAction action, String msg) {
        return make("SERVICE", tag, action, msg);
    }

    public static String makeChannelLog(String tag, IPush4LogAction action, String msg) {
        return make("CHANNEL", tag, action, msg);
    }

    private static String make(String layer, String tag, IPush4LogAction action, String msg) {
        // Example: makeClientLog("ConnectFailureHandler", REG, "connect failed") gives
        // "[CLIENT][REG][ConnectFailureHandler] connect failed". The action prints as its enum
        // name, and a null tag or message prints as "null".
        return "[" + layer + "][" + action + "][" + tag + "] " + msg;
    }
}
