/*
 * Builds an IPushMessage from a push Intent's id, title, content and extra fields. An empty string
 * is substituted for each absent extra.
 */
package com.ixrenix.ipush.core;

import android.content.Intent;

import com.ixrenix.ipush.core.data.IPushMessage;

public class IPushMessageParser {

    /**
     * 从intent中解析推送消息
     */
    public final IPushMessage parseMessage(Intent intent){
        return new IPushMessage(
                intent.hasExtra("msgid") ? intent.getStringExtra("msgid") : "",
                intent.hasExtra("mstTitle") ? intent.getStringExtra("mstTitle") : "",
                intent.hasExtra("msgContent") ? intent.getStringExtra("msgContent") : "",
                intent.hasExtra("msgExtra") ? intent.getStringExtra("msgExtra") : "");
    }
}
