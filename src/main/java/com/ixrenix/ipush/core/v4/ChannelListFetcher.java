/*
 * Fetches the channel configuration as one step of registration. start publishes the app
 * credentials and device code with tag "0". handleResponse stores the parsed reply in
 * PushRegistry.supportChannelResp and then moves the flow on with PushRegistry.startAction(3,
 * context). A non-success status is logged and thrown instead, so the flow does not advance.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.biz.SupportChannelResp;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.utils.DeviceUtil;
import com.google.gson.Gson;

import java.util.HashMap;

public class ChannelListFetcher extends BaseAction {
    public ChannelListFetcher(CommManager client, IPushProcessor pushManager) {
        super(client, pushManager);
    }

    @Override
    public void start(Context context) {

        IPushTracer.logCLientAction("GetSupportList", "获取通道", IPush4LogHandler.makeBizLog("GetSupportList", IPush4LogAction.REG, "步骤3:获取配置的通道"));

        HashMap<String, Object> params = new HashMap<>();
        params.put("appId", PushRegistry.appId);
        params.put("appKey", PushRegistry.appKey);
        params.put("pushPlatform", 1);
        params.put("deviceId", DeviceUtil.INSTANCE.getDeviceCode(context,false));
        params.put("sdkVersionCode", 50);
        getClient().publish(context, "0", new Gson().toJson(params), null);
    }

    @Override
    public void handleResponse(Context context, CommonResponse resp) throws Exception {
        if(resp.getStatus() != ErrorCode.SUCCESS.value){
            IPushTracer.recordActionOut("GetSupportList",IPush4LogHandler.makeBizLog("GetSupportList",IPush4LogAction.REG,"步骤3:获取可用的配置通道失败"),false);
            // The server's message becomes the exception text, so the caller sees why this step
            // failed.
            throw new Exception(resp.getMsg());
        }

        String data = resp.getData();
        // An empty or missing data field sets supportChannelResp to null rather than keeping an
        // earlier value, so readers of it must handle null.
        if(data != null && !data.isEmpty()){
            PushRegistry.supportChannelResp = new Gson().fromJson(data,SupportChannelResp.class);
        } else {
            PushRegistry.supportChannelResp = null;
        }
        IPushTracer.recordActionOut("GetSupportList",IPush4LogHandler.makeBizLog("GetSupportList",IPush4LogAction.REG,"步骤3:获取可用的配置通道成功"),true);
        PushRegistry.startAction(3, context);
    }

    @Override
    public String getTag() {
        // Matches the tag passed to publish in start.
        return "0";
    }

    @Override
    public int getType() {
        return 2;
    }
}
