/*
 * Static facade for the push SDK. Every call except setBadge goes through getClient to
 * ClientHolder.client, which is the proxied IPushClientV4 built by IPushClientHolder, so each call
 * is checked for authorization before it reaches the client. The holder chain is initialized the
 * first time getClient runs, and that first run creates the single shared client.
 */
package com.ixrenix.ipush.core;

import android.content.Context;

import com.ixrenix.extension.BadgeUtil;

import java.util.ArrayList;

public class IPushClient {
    /**
     * Read once, when IPushClientHolder logs the icc version while building the client. It is a
     * mutable static, so the value logged is whatever it holds at that first build.
     */
    public static int ICC_VERSION = 4;

    private static IPushApi getClient() {
        return ClientHolder.client;
    }

    public static void init(Context context, String xwAppKey, IPushEventListener listener) {
        getClient().init(context, xwAppKey, listener);
    }

    //<editor-fold desc="订阅模块">

    // <editor-fold defaultstate="collapsed" desc="开关">

    public static void bindAlias(Context context, String alias) {
        getClient().bindAlias(context, alias);
    }

    public static void unbindAlias(Context context, String alias) {
        getClient().unbindAlias(context, alias);
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="查询">

    public static String getChannelRegId(Context context) {
        return getClient().getChannelRegId(context);
    }

    public static ArrayList<String> getEnableChannels() {
        return getClient().getEnableChannels();
    }

    public static String getCurrentChannel() {
        return getClient().getCurrentChannel();
    }

    public static String getPassThroughRegId(Context context) {
        return getClient().getPassThroughRegId(context);
    }

    // </editor-fold>

    // </editor-fold>

    public static void reportClickEvent(Context context, String msgId) {
        getClient().reportClickEvent(context, msgId);
    }

    /**
     * Goes straight to BadgeUtil, so unlike the other methods it skips the authorization proxy.
     */
    public static void setBadge(Context context, int badgeNum) {
        BadgeUtil.setBadgeCount(context, badgeNum);
    }

    public static void scribeTopic(int tpcType) {
        getClient().scribeTopic(tpcType);
    }

    public static void unsubscribeTopic(int tpcType) {
        getClient().unsubscribeTopic(tpcType);
    }

    public static void requestHistoryMsg(Context context, String tpcName) {
        getClient().requestHistoryMsg(context, tpcName);
    }

    public static void release(Context context) {
        getClient().release(context);
    }

    /**
     * Its static block runs on the first getClient call. That initializes IPushClientHolder, so
     * the client is created lazily and only once.
     */
    public static class ClientHolder {
        public static final IPushApi client;

        static {
            client = IPushClientHolder.client;
        }
    }
}
