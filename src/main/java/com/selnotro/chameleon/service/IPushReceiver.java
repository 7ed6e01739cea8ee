/*
 * Receives push-service callbacks by subclassing IPushMsgReceiver and turns them into log output.
 * Notified messages go to the parent handler and their content is then logged, the vendor-channel
 * id callback logs a registration line, and command results are logged as success or error per
 * command key.
 */
package com.selnotro.chameleon.service;

import android.content.Context;
import android.util.Log;

import com.ixrenix.ipush.core.IPushMsgReceiver;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommandMessage;
import com.ixrenix.ipush.core.data.IPushMessage;

public class IPushReceiver extends IPushMsgReceiver {
    private String RECEIVER_TAG = "PushDemoReceiver";

    @Override
    public void onNotifyMessageArrived(Context context, IPushMessage msg) {
        // The parent handler runs first, so its processing of the message happens before the
        // content is logged.
        super.onNotifyMessageArrived(context, msg);

        Log.d(RECEIVER_TAG, "接收到普通消息:" + msg.content);

    }

    @Override
    public void onNotifyPassThroughMessageArrived(Context context, IPushMessage msg) {

    }

    public void onRecvManuId(String manuId) {

        Log.d(RECEIVER_TAG, "成功注册厂商通道");
    }

    /**
     * 异步返回事件反馈
     */
    @Override
    public void onCommandResult(Context context, IPushCommandMessage message) {
        String cmdKey = message.commandKey;
        // Only BIND_ALIAS and REPORT_CLICK_EVENT are logged and other keys are ignored; a null
        // commandKey makes this string switch throw NullPointerException.
        switch (cmdKey) {
            case "BIND_ALIAS":
                if (message.resultCode == ErrorCode.SUCCESS) {
                    Log.i("CommandResultTest", "Bind_alias has success");
                } else {
                    Log.i("CommandResultTest", "Bind_alias has got an error:" + message.errorMsg);
                }
                break;
            case "REPORT_CLICK_EVENT":
                if (message.resultCode == ErrorCode.SUCCESS) {
                    Log.i("CommandResultTest", "report_click_event has success");
                } else {
                    Log.i("CommandResultTest", "report_click_event has got an error:" + message.errorMsg);
                }
                break;
        }
    }
}
