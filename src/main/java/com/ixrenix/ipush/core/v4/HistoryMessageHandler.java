/*
 * Asks the server for history messages for a bizCode through the CommManager and reports the
 * outcome as a HISTORY_MESSAGE result through PushRegistry.sendCommandResult. send publishes under
 * tag 7. onResponse turns the reply into either a success carrying the response data or an error
 * carrying the server message.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理历史消息请求
 */
public class HistoryMessageHandler implements ActionHandler {
    /**
     * A weak reference, so this handler does not keep the CommManager alive.
     */
    public final WeakReference<CommManager> channelRef;

    public HistoryMessageHandler(CommManager channel) {
        channelRef = new WeakReference<>(channel);
    }

    @Override
    public void send(Context context, Object content) throws Exception {
        String bizCode = (String) content;
        // Until CustomRegChannel sets initialized, send reports an error result at once and
        // publishes nothing.
        if (!PushRegistry.initialized) {
            PushRegistry.sendCommandResult(context, IPushCommand.HISTORY_MESSAGE, ErrorCode.ERROR.value, "", "IPUSH初始化完成前请勿发送消息");
        } else {
            Map<String, Object> data = new HashMap<>();
            data.put("appId", PushRegistry.appId);
            data.put("appKey", PushRegistry.appKey);
            data.put("xwRegId", PushRegistry.regId);
            data.put("bizCode", bizCode);
            data.put("sdkVersionCode", 50);
            String extra = channelRef.get().publish(context, "7", new Gson().toJson(data), null);
            // A non-null return from publish is taken as error text and reported as a failed
            // result.
            if (extra != null) {
                PushRegistry.sendCommandResult(context, IPushCommand.HISTORY_MESSAGE, ErrorCode.ERROR.value, "", extra);
            }
        }
    }

    @Override
    public void onResponse(Context context, String msgId, String tag, CommonResponse response) throws Exception {
        if (response.getStatus() == ErrorCode.SUCCESS.value) {
            PushRegistry.sendCommandResult(context, IPushCommand.HISTORY_MESSAGE, ErrorCode.SUCCESS.value, response.getData(), "");
        } else {
            PushRegistry.sendCommandResult(context, IPushCommand.HISTORY_MESSAGE, ErrorCode.ERROR.value, "", response.getMsg());
        }
    }

    @Override
    public int getType() {
        return 5;
    }
}
