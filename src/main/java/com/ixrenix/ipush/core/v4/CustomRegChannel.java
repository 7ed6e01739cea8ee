/*
 * Runs the final registration step: it subscribes to the operation and message topics for the
 * current reg ID, publishes a device state report, then acts on the server's answer. start and
 * handleResponse work through static PushRegistry fields (regId, appId, appKey, token, retryCount,
 * initialized). On success the reg ID is saved and cached message acks are sent again under fresh
 * UUIDs. On failure the local reg ID is dropped and the reg-ID step is started again, until the
 * shared retry limit is reached.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.biz.DeviceInfo;
import com.ixrenix.ipush.core.biz.StateInfo;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 使用自研通道的注册处理方法
 */
public class CustomRegChannel extends BaseAction {

    public CustomRegChannel(CommManager client, IPushProcessor processor) {
        super(client, processor);
    }

    @Override
    public void start(Context context) throws Exception {
        IPushTracer.logCLientAction(tag, "注册自研通道", IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤5:开始注册自研渠道"));
        // The processor receives the reg ID before subscribing, so it already has it even if
        // subscribing throws.
        processor.setXwId(PushRegistry.regId);
        //注册用户和消息topic
        try {
            subscribeTopics();
        } catch (Exception e) {
            e.printStackTrace();
            IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "步骤5:注册自研渠道失败，无法订阅 | " + e.getMessage() + ";" + e.getCause()), false);
            // Rethrowing ends start here, so no state report goes out unless both subscriptions
            // succeeded.
            throw e;
        }
        String token = PushRegistry.token;
        // Lowercasing with Locale.ROOT keeps the brand string the same whatever the device locale
        // is.
        DeviceInfo info = new DeviceInfo(1, token, Build.VERSION.RELEASE, Build.BRAND.toLowerCase(Locale.ROOT), Build.MODEL);
        StateInfo si = new StateInfo(PushRegistry.appId, PushRegistry.appKey, PushRegistry.regId, "", "IXRENIX", 2, 50, info);
        getClient().publish(context, "2", new Gson().toJson(si), null);
    }

    @Override
    public int getType() {
        return 4;
    }

    @Override
    public String getTag() {
        return "2";
    }

    @Override
    public void handleResponse(Context context, CommonResponse response) throws Exception {
        if (response.getStatus() == ErrorCode.SUCCESS.value) {
            IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤5:注册自研渠道成功,retryTimes 清零"), true);
            // The counter is shared with XwRegChannel, so resetting it here gives both steps their
            // three retries again.
            PushRegistry.retryCount = 0;
            // commit writes synchronously. XwRegChannel.start reads this key later and skips the
            // server request when the value parses as a long.
            context.getSharedPreferences("ipush", 0).edit().putString("xw_reg_id", PushRegistry.regId).commit();
            // HistoryMessageHandler.send publishes nothing until this flag is true.
            PushRegistry.initialized = true;
            processor.confirmXwRegistSucceed();

            reissueCachedMessages(context);
            PushRegistry.startAction(5, context);
        } else {
            String tips = response.getMsg() != null ? response.getMsg() : "注册自研通道失败,无法初始化";
            // Starting from 0, the first three failures raise retryCount to 1, 2 and 3 and retry.
            // The fourth failure throws the server message, or the default tip when that message
            // is null.
            if (PushRegistry.retryCount >= 3) {
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "步骤5:注册自研渠道失败，超过最大重试次数 " + 3 + " | " + tips), false);
                throw new Exception(tips);
            } else {
                PushRegistry.retryCount++;
                IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "步骤5:注册自研渠道失败，准备重试 " + PushRegistry.retryCount + " | " + tips), false);
                // 取消订阅旧 regId 的 topic 并清除本地缓存的 regId
                try {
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
                // The key is removed even if unsubscribe threw and regId was not nulled. The next
                // XwRegChannel.start then reads an empty string, overwrites any stale regId and
                // asks the server for a new one.
                SharedPreferences sp = context.getSharedPreferences("ipush", 0);
                SharedPreferences.Editor editor = sp.edit();
                if (sp.contains("xw_reg_id")) {
                    editor.remove("xw_reg_id").apply();
                }
                // 3 is the value XwRegChannel.getType returns, so the retry starts over from
                // obtaining a reg ID.
                PushRegistry.startAction(3, context);
            }

        }
    }

    /**
     * Subscribes the operation topic first and then the message topic, each named from appId and
     * regId: appId a1 and regId 1001 give ipush/mt/operation/a1/1001 and ipush/mt/msg/a1/1001.
     * Each subscribe blocks up to 5000 ms waiting for completion. Any failure is logged and
     * rethrown, so if the first topic fails the second is never attempted.
     */
    public final void subscribeTopics() throws Exception {
        //订阅用户操作 topic 和消息 topic
        String operationTopic = "ipush/mt/operation/" + PushRegistry.appId + "/" + PushRegistry.regId;
        String msgTopic = "ipush/mt/msg/" + PushRegistry.appId + "/" + PushRegistry.regId;
        IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "reg msg channel: topic1: " + operationTopic + " topic2: " + msgTopic));
        try {
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "等待用户 topic 订阅: " + operationTopic));
            getClient().subscribe(operationTopic).waitForCompletion(5000L);
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "用户 topic 订阅成功: " + operationTopic));
        } catch (Exception e) {
            e.printStackTrace();
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("用户 topic 订阅失败: %s, %s", operationTopic, e.getMessage())));
            throw e;
        }

        try {
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "等待消息 topic 订阅: " + msgTopic));
            getClient().subscribe(msgTopic).waitForCompletion(5000L);
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "消息 topic 订阅成功: " + msgTopic));
        } catch (Exception e) {
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("等待 topic 失败: %s, %s", msgTopic, e.getMessage() + "|" + e.getCause())));
            throw e;
        }
    }

    /**
     * Acks one cached message under tag 5 with appId, appKey, xwRegId and msgId, passing uuid as
     * the last argument to publish. A non-null return is logged as a failure and is not retried.
     */
    private void sendMessageAck(Context context, String uuid, String bizCode, String msgId) {
        Map<String, Object> ack = new HashMap<>();
        ack.put("appId", PushRegistry.appId);
        ack.put("appKey", PushRegistry.appKey);
        ack.put("xwRegId", PushRegistry.regId);
        ack.put("msgId", msgId);
        String extra = getClient().publish(context, "5", new Gson().toJson(ack), uuid);
        if (extra != null) {
            IPushTracer.sd(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s\n%s", "5", "failed:" + extra)));
        }
    }

    /**
     * Re-keys every cached message and then acks it. Loading, removing the old keys and saving all
     * run under a lock on the interned "MSG_CACHE" literal, the same object MsgCache locks on; the
     * nested locking works because Java monitors are reentrant. The acks are sent after the lock
     * is released. An exception inside the block is printed and swallowed, and any entries already
     * in cachedMessages are still acked.
     */
    public final void reissueCachedMessages(Context context) {
        MsgCache.MsgCacheWriter msgCacheWriter = (uuid, bizCode, msgId) -> sendMessageAck(context, uuid, bizCode, msgId);
        Map<String, MsgCache.CachedMsg> cachedMessages = new HashMap<>();
        synchronized ("MSG_CACHE") {
            try {
                Map<String, MsgCache.CachedMsg> loadedMessages = MsgCache.loadMessages(context);
                StringUtil.INSTANCE.removeAll(context, "MSG_CACHE", new ArrayList<>(loadedMessages.keySet()));
                //随机生成uuid，替换原来的uuid
                swapUuid(loadedMessages, cachedMessages);
                MsgCache.saveMessages(context, cachedMessages);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        for (String uuid : cachedMessages.keySet()) {
            msgCacheWriter.onCacheEntry(uuid, cachedMessages.get(uuid).bizCode, cachedMessages.get(uuid).msgId);
        }
    }

    /**
     * Each old entry gets a fresh random UUID as its key in items, with its bizCode and msgId
     * copied over.
     */
    private void swapUuid(Map<String, MsgCache.CachedMsg> oldMsgs, Map<String, MsgCache.CachedMsg> items)throws Exception {
        for (String uuid : oldMsgs.keySet()) {
            String newId = UUID.randomUUID().toString();
            IPushTracer.sd("MSG_CACHE", "swap cached msg id " + uuid + " to new: " + newId);
            items.put(newId, new MsgCache.CachedMsg(oldMsgs.get(uuid).bizCode, oldMsgs.get(uuid).msgId));
        }
    }
}
