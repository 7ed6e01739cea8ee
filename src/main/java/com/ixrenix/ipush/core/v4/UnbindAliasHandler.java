/*
 * Sends an unbind-alias request on topic "8" through CommManager.publish. The result is reported
 * as an UNBIND_ALIAS command-result broadcast, and type 4 routes the command and its reply through
 * PushRegistry.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class UnbindAliasHandler implements ActionHandler {

    public final WeakReference<CommManager> clientRef;

    public UnbindAliasHandler(CommManager client) {
        this.clientRef = new WeakReference<>(client);
    }

    @Override
    public void send(Context context, Object obj) throws Exception {
        // obj must be the alias as a String; anything else fails the cast.
        String alias = (String) obj;
        // Until PushRegistry.initialized is set, nothing is published and an ERROR result with a
        // fixed reason is broadcast at once. SubscribeHandler has no such check.
        if (!PushRegistry.initialized) {
            PushRegistry.sendCommandResult(context, IPushCommand.UNBIND_ALIAS, ErrorCode.ERROR.value, "", "IPUSH初始化完成前请勿发送消息");
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("appId", PushRegistry.appId);
        map.put("appKey", PushRegistry.appKey);
        map.put("xwRegId", PushRegistry.regId);
        map.put("alias", alias);
        map.put("sdkVersionCode", 50);
        String str = new Gson().toJson(map);
        // A non-null return from publish is error text and is reported at once; otherwise
        // onResponse reports the server's status later.
        String publish = clientRef.get().publish(context, "8", str, null);
        if (publish != null) {
            PushRegistry.sendCommandResult(context, IPushCommand.UNBIND_ALIAS, ErrorCode.ERROR.value, "", publish);
        }
    }

    @Override
    public void onResponse(Context context, String topic, String message, CommonResponse response) throws Exception {
        // Reports SUCCESS with an empty reason, and any other status as ERROR carrying the
        // server's msg.
        if (response.getStatus() == ErrorCode.SUCCESS.value) {
            PushRegistry.sendCommandResult(context, IPushCommand.UNBIND_ALIAS, ErrorCode.SUCCESS.value, "", "");
        } else {
            PushRegistry.sendCommandResult(context, IPushCommand.UNBIND_ALIAS, ErrorCode.ERROR.value, "", response.getMsg());
        }
    }

    @Override
    public int getType() {
        return 4;
    }
}
