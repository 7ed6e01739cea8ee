/*
 * Binds an alias to this device's registration: send reports failure at once while PushRegistry is
 * not initialized, otherwise it publishes a JSON payload through CommManager with tag "4".
 * onResponse turns the server's status into a BIND_ALIAS result, so local and server failures
 * reach the app through the same PushRegistry.sendCommandResult call.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AliasBinder implements ActionHandler {
    /**
     * Held weakly so this handler does not keep the manager alive; get() returns null once the
     * manager has been collected.
     */
    public final WeakReference<CommManager> client;
    public AliasBinder(CommManager client){
        this.client = new WeakReference<>(client);
    }

    @Override
    public void send(Context context, Object data) throws Exception {
        String alias = (String) data;

        if(!PushRegistry.initialized){
            PushRegistry.sendCommandResult(context, IPushCommand.BIND_ALIAS, ErrorCode.ERROR.value,"","IPUSH初始化完成前请勿发送消息");
        } else {
            HashMap<String,Object> commandData = new HashMap<>();

            commandData.put("appId", PushRegistry.appId);
            commandData.put("appKey",PushRegistry.appKey);
            commandData.put("xwRegId",PushRegistry.regId);
            commandData.put("alias",alias);
            commandData.put("sdkVersionCode",50);

            // A null mid lets publish generate a random UUID as the request id; a non-null return
            // is an error text, while null means the message was handed off and its 5 s timeout
            // started.
            String  error = client.get().publish(context,"4",new Gson().toJson(commandData),null);
            if(error != null) {
                PushRegistry.sendCommandResult(context, IPushCommand.BIND_ALIAS, ErrorCode.ERROR.value,"",error);
            }
        }

    }

    @Override
    public void onResponse(Context context, String commandId, String respId, CommonResponse resp) throws Exception {

        if(resp.getStatus() == ErrorCode.SUCCESS.value){
            PushRegistry.sendCommandResult(context,IPushCommand.BIND_ALIAS,ErrorCode.SUCCESS.value,"","");
        } else {
            PushRegistry.sendCommandResult(context,IPushCommand.BIND_ALIAS,ErrorCode.ERROR.value,"",resp.getMsg());
        }
    }

    @Override
    public int getType() {
        return 3;
    }
}
