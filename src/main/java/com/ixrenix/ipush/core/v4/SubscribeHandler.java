/*
 * Sends a subscribe or unsubscribe request for one message type through CommManager.publish on
 * topic "3". The server's reply then becomes a SUBSCRIBE command-result broadcast through
 * PushRegistry.sendCommandResult. The credentials are read from PushRegistry's static fields when
 * each request is built.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.util.Pair;

import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class SubscribeHandler implements ActionHandler {

    public final String tag = SubscribeHandler.class.getSimpleName();
    public final WeakReference<CommManager> clientRef;

    public SubscribeHandler(CommManager client) {
        this.clientRef = new WeakReference<>(client);
    }

    @Override
    public void send(Context context, Object obj) throws Exception {
        // obj must be a Pair whose second value is a non-null Boolean. For example, Pair("news",
        // true) gives msgType "news" and operationType 1, and false gives 0. A non-Pair fails the
        // cast, and a null second value fails on unboxing.
        Pair<?, Boolean> pair = (Pair<?, Boolean>) obj;
        HashMap<String, Object> map = new HashMap<>();
        map.put("appId", PushRegistry.appId);
        map.put("appKey", PushRegistry.appKey);
        map.put("xwRegId", PushRegistry.regId);
        map.put("msgType", pair.first);
        map.put("operationType", pair.second ? 1 : 0);
        String str = new Gson().toJson(map);
        // Throws NullPointerException once the CommManager has been garbage-collected. A non-null
        // return is error text and is reported at once; otherwise the reply comes through onResponse.
        String error = clientRef.get().publish(context, "3", str, null);
        if (error != null) {
            PushRegistry.sendCommandResult(context, IPushCommand.SUBSCRIBE, ErrorCode.ERROR.value, "", error);
        }
    }

    @Override
    public void onResponse(Context context, String topic, String message, CommonResponse response) throws Exception {
        IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s", message)));
        // Any status other than ErrorCode.SUCCESS is reported as ERROR, with the server's msg as
        // reason; success reports an empty reason.
        if (response.getStatus() == ErrorCode.SUCCESS.value) {
            PushRegistry.sendCommandResult(context, IPushCommand.SUBSCRIBE, ErrorCode.SUCCESS.value, "", "");
        } else {
            PushRegistry.sendCommandResult(context, IPushCommand.SUBSCRIBE, ErrorCode.ERROR.value, "", response.getMsg());
        }
    }

    @Override
    public int getType() {
        // Type 1 is the key that dispatchHandler and findHandler match against.
        return 1;
    }
}
