/*
 * Reports a notification click for a message id. send stores the request in MsgCache under a fresh
 * commandId, tells the app right away that the click was reported, and publishes it with tag "5"
 * only when PushRegistry is initialized. onResponse removes the cached entry on success, so a
 * click sent before initialization or answered with a failure stays cached. Publish errors are
 * only logged here and are not reported to the app.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.LogHelper;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.UUID;

public class ClickReporter implements ActionHandler {
    public final WeakReference<CommManager> client;
    public final String logTag = ClickReporter.class.getSimpleName();
    public ClickReporter(CommManager client){
        this.client = new WeakReference<>(client);
    }

    @Override
    public void send(Context context, Object data) throws Exception {
        String msgId = (String) data;
        HashMap<String,Object> commandData = new HashMap<>();

        commandData.put("appId", PushRegistry.appId);
        commandData.put("appKey",PushRegistry.appKey);
        commandData.put("xwRegId",PushRegistry.regId);
        commandData.put("msgId",msgId);

        // The id is generated here rather than inside publish, so the same id keys the cache entry
        // and is sent as the reqId that the response comes back under.
        String commandId = UUID.randomUUID().toString();
        String payload = new Gson().toJson(commandData);
        MsgCache.putMessage(context,"5",commandId,msgId);
        // The app receives SUCCESS with the msgId before any network step, whatever the later
        // publish or response outcome.
        PushRegistry.sendCommandResult(context,IPushCommand.REPORT_CLICK_EVENT,ErrorCode.SUCCESS.value,"",msgId);

        if(!PushRegistry.initialized){
            IPushTracer.d(logTag,"IPUSH初始化前发送点击事件,点击事件id: "+commandId+" payload: "+payload);
        } else {

            String  error = client.get().publish(context,"5",new Gson().toJson(commandData),commandId);
            if(error != null) {
                IPushTracer.sd(logTag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s\n%s","5","failed:" +error )));
            }

        }

    }

    @Override
    public void onResponse(Context context, String commandId, String respId, CommonResponse resp) throws Exception {

        if(resp.getStatus() == ErrorCode.SUCCESS.value){
            IPushTracer.sd(logTag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s\n%s",respId,"success" )));
            IPushTracer.sd("MSG_CACHE","cached msg: "+commandId+" has been send");
            // Removes the MSG_CACHE entry keyed by commandId, the id that send passed to
            // MsgCache.putMessage and to publish.
            StringUtil.INSTANCE.remove(context,"MSG_CACHE",commandId);
        } else {
            IPushTracer.sd(logTag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s\n%s",respId,LogHelper.newBuilder("failed:") .append(resp.getMsg()).toString())));
        }
    }

    @Override
    public int getType() {
        return 2;
    }
}
