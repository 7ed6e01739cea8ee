/*
 * Obtains the device's reg ID, the step before CustomRegChannel. start reuses the ID saved in the
 * "ipush" preferences when it parses as a long, and otherwise publishes a request to the server
 * under tag 1. handleResponse stores the returned ID in PushRegistry.regId and moves on; on
 * failure it clears the local ID and restarts this step. Both classes share
 * PushRegistry.retryCount, which CustomRegChannel resets when its own step succeeds.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 向中心获取注册ID的服务
 */
public class XwRegChannel extends BaseAction {

    public XwRegChannel(CommManager client, IPushProcessor processor) {
        super(client, processor);
    }

    @Override
    public void start(Context context) throws Exception {
        IPushTracer.logCLientAction(tag, "获取xwregid", IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤4:开始获取IPush Reg ID"));
        //优先本地获取id
        String regid = context.getSharedPreferences("ipush", 0).getString("xw_reg_id", "");
        // regId is set even when the stored value is empty or invalid, so a later failure in
        // handleResponse sees this value.
        PushRegistry.regId = regid;
        //如果无法合法化本地的id值，则进行请求服务端
        boolean isNeedReq = false;
        if (regid == null || regid.isEmpty()) {
            isNeedReq = true;
        } else {
            try {
                // Only whether the parse succeeds matters: "1001" is kept, while "abc" or a value
                // beyond the long range, such as 99999999999999999999, throws
                // NumberFormatException and forces a server request.
                Long.parseLong(regid);
            } catch (NumberFormatException exp) {
                exp.printStackTrace();
                isNeedReq = true;
            }
        }

        if (isNeedReq) {
            Map<String, Object> data = new HashMap<>();
            data.put("appId", PushRegistry.appId);
            data.put("appKey", PushRegistry.appKey);
            data.put("pushPlatform", 1);
            data.put("deviceId", PushRegistry.token);
            data.put("sdkVersionCode", 50);
            // Tag 1 is the value getTag returns, and the device token is sent as deviceId.
            getClient().publish(context, "1", new Gson().toJson(data), null);
        } else {
            IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤4:获取IPush reg ID成功(本地获取): " + PushRegistry.regId), true);
            // A usable local ID skips the server entirely and goes straight to 4, the value
            // CustomRegChannel.getType returns.
            PushRegistry.startAction(4, context);
        }
    }

    /**
     * On success the data must decode to a non-empty string, or registration fails. On failure
     * PushRegistry.retryCount counts retries, and once it reaches 3 the server message is thrown.
     */
    @Override
    public void handleResponse(Context context, CommonResponse resp) throws Exception {
        if (resp.getStatus() == ErrorCode.SUCCESS.value) {
            // The response data is parsed as a JSON string, so the data "1001" in quotes gives
            // regId 1001, overwriting whatever start read locally.
            PushRegistry.regId = new Gson().fromJson(resp.getData(), String.class);
            if (PushRegistry.regId == null || PushRegistry.regId.isEmpty()) {
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤4:获取IPush reg ID 失败"), false);
                throw new Exception("获取IPush reg ID 失败");
            } else {
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤4:获取IPush reg ID成功(接口获取)"), true);
                PushRegistry.startAction(4, context);
            }
        } else {
            // With retryCount at 0, the first three failures retry with counts 1, 2 and 3, and the
            // fourth throws. A success in CustomRegChannel sets the counter back to 0.
            if (PushRegistry.retryCount >= 3) {
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "步骤4:获取IPush reg ID 失败,超过最大重试次数 " + 3), false);
                throw new Exception(resp.getMsg());
            } else {
                PushRegistry.retryCount++;
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "步骤4:获取IPush reg ID 失败,即将重试 " + PushRegistry.retryCount), false);
                // 取消订阅旧 regId 的 topic 并清除本地缓存的 regId
                try {
                    // This regId is whatever start read from preferences, so the topics for a
                    // stale local ID are unsubscribed before the ID is discarded.
                    String regId = PushRegistry.regId;
                    if (regId != null && !regId.isEmpty()) {
                        String operationTopic = "ipush/mt/operation/" + PushRegistry.appId + "/" + PushRegistry.regId;
                        String msgTopic = "ipush/mt/msg/" + PushRegistry.appId + "/" + PushRegistry.regId;
                        getClient().unsubscribe(new String[]{operationTopic, msgTopic});
                        PushRegistry.regId = null;
                    }
                } catch (Exception e) {
                    IPushTracer.sd(tag, "cleanRegIdCache unsubscibe topic failed: " + e.getMessage());
                }
                // Removing the key makes the next start read an empty string and ask the server
                // for a new ID.
                SharedPreferences sp = context.getSharedPreferences("ipush", 0);
                SharedPreferences.Editor editor = sp.edit();
                if (sp.contains("xw_reg_id")) {
                    editor.remove("xw_reg_id").apply();
                }
                PushRegistry.startAction(3, context);
            }
        }
    }

    @Override
    public int getType() {
        return 3;
    }

    @Override
    public String getTag() {
        return "1";
    }

}
