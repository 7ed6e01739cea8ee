/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk; no registry serves it): a message the
 * vendor service hands to the app's PushMessageReceiver.
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Only title, content, notified and extra; the SDK's message also carries a message id,
 * description, topic and alias.
 */
public class MiPushMessage implements Serializable {
    private final String title;
    private final String content;
    private final boolean notified;
    private final HashMap<String, String> extra = new HashMap<>();

    public MiPushMessage(String title, String content, boolean notified, Map<String, String> extra) {
        this.title = title;
        this.content = content;
        this.notified = notified;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public boolean isNotified() {
        return notified;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{title=" + title + ", content=" + content + ", notified=" + notified + ", extra=" + extra + "}";
    }
}
