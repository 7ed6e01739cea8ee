/*
 * Parses an incoming JSON push payload into a message and routes it by push type. Notification
 * messages (type 0) go to a NotifyTask, which builds and posts a system notification in the
 * background. Pass-through messages (type 1) are logged and broadcast straight away under the
 * package's receive permission. Any other type is dropped without notice. The static id counter
 * and Random here are shared with every NotifyTask.
 */
package com.ixrenix.ipush.core.custom;

import android.content.Context;
import android.content.Intent;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.data.IPushCustomMsg;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.google.gson.Gson;

import java.util.Random;

public class PushMessageHandler {
    /**
     * Read and incremented by NotifyTask on each posted notification.
     */
    public static int notificationId = 11;
    public static Random random = new Random();

    public static final String tag = PushMessageHandler.class.getSimpleName();

    public PushMessageHandler() {
    }

    public void dispatchMessage(Context context, String result) {
        // An empty payload makes Gson return null, so the next line would throw.
        IPushCustomMsg msg = new Gson().fromJson(result, IPushCustomMsg.class);
        int msgType = msg.getPushType();
        // 0: notification message, 1: pass-through message
        if (msgType == 0) {
            NotifyTask task = new NotifyTask(this, context, msg);
            // The task builds the notification off the calling path; this method returns without
            // waiting for it.
            task.execute(new String[0]);
        } else if (msgType == 1) {
            IPushTracer.d(tag, IPush4LogHandler.makeBizLog("MqClientCallback", IPush4LogAction.MSG_ARRIVED, "recv a custom pass through msg " + msg.getContent()));

            Intent broadcast = new Intent();
            broadcast.setAction("com.ixrenix.ipush.PASS_THROUGH_MESSAGE");
            broadcast.putExtra("msgid", msg.getMsgId());
            broadcast.putExtra("msgType", "passThroughMsg");
            broadcast.putExtra("mstTitle", msg.getTitle() != null ? msg.getTitle() : "");
            broadcast.putExtra("msgContent", msg.getContent() != null ? msg.getContent() : "");
            if (msg.getExtra() != null) {
                broadcast.putExtra("msgExtra", new Gson().toJson(msg.getExtra()));
            } else {
                broadcast.putExtra("msgExtra", "");
            }

            context.sendBroadcast(broadcast, context.getPackageName() + ".ipush.permission.IPUSH_RECEIVE");
        }
    }
}
