/*
 * Abstract receiver that apps subclass. The final onReceive dispatches on the "msgType" extra.
 * Normal messages go to onNotifyMessageArrived, which is a no-op unless overridden. Pass-through
 * messages go to the abstract onNotifyPassThroughMessageArrived. Command results are rebuilt into
 * an IPushCommandMessage for onCommandResult. Clicks and unrecognized types produce no callback.
 */
package com.ixrenix.ipush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommandMessage;
import com.ixrenix.ipush.core.data.IPushMessage;
import com.ixrenix.ipush.core.exp.IPushTracer;

public abstract class IPushMsgReceiver extends BroadcastReceiver {

    /**
     * Public and non-final, so a subclass can swap in a different parser for both message kinds.
     */
    public IPushMessageParser processor = new IPushMessageParser();

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // A missing msgType becomes an empty string, which matches no case, so the broadcast
            // is ignored.
            String intentMsgType = intent.hasExtra("msgType") ? intent.getStringExtra("msgType") : "";
            switch (intentMsgType) {
                case "normalMsg":
                    IPushMessage message = processor.parseMessage(intent);
                    IPushTracer.d("IPushMsgProcessor", "接收普通信息", message.id + " " + message.title);
                    onNotifyMessageArrived(context, message);
                    break;
                case "msgOnClick":
                    //点击事件
                    break;
                case "passThroughMsg":
                    //透传消息
                    IPushMessage tsMsg = processor.parseMessage(intent);
                    IPushTracer.d("IPushMsgProcessor", "接收透传信息", tsMsg.id + " " + tsMsg.title);
                    onNotifyPassThroughMessageArrived(context, tsMsg);
                    break;
                case "commandResult":
                    String command = intent.hasExtra("command") ? intent.getStringExtra("command") : "";
                    // An absent code counts as success. Any code different from
                    // ErrorCode.SUCCESS.value collapses to ErrorCode.ERROR, so the numeric code
                    // itself is not passed to onCommandResult.
                    int code = intent.getIntExtra("code", ErrorCode.SUCCESS.value);
                    String reason = intent.hasExtra("reason") ? intent.getStringExtra("reason") : "";
                    String extra = intent.hasExtra("extra") ? intent.getStringExtra("extra") : "";
                    ErrorCode resultCode = code != ErrorCode.SUCCESS.value ? ErrorCode.ERROR : ErrorCode.SUCCESS;
                    IPushCommandMessage commandMessage = new IPushCommandMessage(command, resultCode, reason, extra);
                    // Last case, so no break is needed.
                    onCommandResult(context, commandMessage);
            }
        }
    }

    /**
     * 普通消息到达
     */
    public void onNotifyMessageArrived(Context context, IPushMessage message) {

    }

    /**
     * 透传消息到达
     */
    public abstract void onNotifyPassThroughMessageArrived(Context context, IPushMessage message);

    /**
     * 命令执行结果
     */
    public abstract void onCommandResult(Context context, IPushCommandMessage cmdMessage);

}
