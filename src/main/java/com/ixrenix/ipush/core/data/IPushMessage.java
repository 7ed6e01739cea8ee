package com.ixrenix.ipush.core.data;

/**
 * A push message as the app's IPushMsgReceiver gets it; extra is JSON text.
 */
public class IPushMessage {
    public final String id;
    public final String title;
    public final String content;
    public final String extra;

    public IPushMessage(String id, String title, String content, String extra) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.extra = extra;
    }
}
