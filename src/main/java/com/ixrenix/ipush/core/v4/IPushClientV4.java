/*
 * Implements the push client API over MQTT. `init` turns the configured address into a broker URL,
 * saves it, resets the shared static state in `PushRegistry` and builds the processor. It then
 * calls `connectMqtt`, which reads the app id and key from manifest meta-data, registers the
 * registration actions and request handlers, and connects with this object as callback. After
 * connecting, `onRegistered` subscribes the operation topic and starts action type 2. Server
 * replies go to the running action or to a handler picked by operation id. Public calls dispatch
 * to handlers by type number, and failures funnel into `onMqError`.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.ixrenix.extension.BadgeUtil;
import com.ixrenix.ipush.core.IPushApi;
import com.ixrenix.ipush.core.IPushEventListener;
import com.ixrenix.ipush.core.IPushManuHandler;
import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.LogHelper;
import com.ixrenix.ipush.core.MqCallbackAdapter;
import com.ixrenix.ipush.core.biz.DeviceInfo;
import com.ixrenix.ipush.core.biz.StateInfo;
import com.ixrenix.ipush.core.custom.PushMessageHandler;
import com.ixrenix.ipush.core.data.ErrorCode;
import com.ixrenix.ipush.core.data.IPushCommand;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.data.IPushCustomMsg;
import com.ixrenix.ipush.core.exp.CodeNeg100Exception;
import com.ixrenix.ipush.core.exp.CodeNeg300Exception;
import com.ixrenix.ipush.core.exp.CodedException;
import com.ixrenix.ipush.core.exp.ExceptionHelper;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.thread.BackgroundTask;
import com.ixrenix.ipush.core.utils.DeviceUtil;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.google.gson.Gson;
import com.ixrenix.ipush.manu.IPushManuException;
import com.ixrenix.ipush.mq.MqConnector;

import org.eclipse.paho.mqttv5.common.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * The four public fields are set by `init` and `connectMqtt`, then cleared again by `release`;
 * every other method reads them without a null check except `release` and `onMqError`.
 */
public class IPushClientV4 implements IPushApi, MqCallbackAdapter.ResultCallback {


    public CommManager mqttClient;
    public Context appContext;
    public IPushProcessor processor;
    public PushMessageHandler customHandler;

    public IPushClientV4() {

    }

    @Override
    public void init(Context context, String address, IPushEventListener listener) {
        // Keeping the application context rather than the caller's context means the client
        // outlives any activity that called init.
        this.appContext = context.getApplicationContext();
        IPushTracer.init(appContext, address);
        IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "start v4"));
        IPushTracer.logCLientAction("IPushClientImpl4", "初始化IPush", IPush4LogHandler.makeBizLog("IPushClientImpl4",IPush4LogAction.REG,"步骤1:初始化IPush"));
        BadgeUtil.init(appContext, PushRegistry.badgeConfig);
        String baseUrl;
        if (address.startsWith("http://")) {
            baseUrl = address.substring(address.lastIndexOf("http://") + "http://".length());
        } else if (address.startsWith("https://")) {
            baseUrl = "ssl://" + address.substring(address.lastIndexOf("https://") + "https://".length());
        } else {
            baseUrl = address;
        }
        // https:// takes TLS (ssl://); other addresses without an MQTT scheme default to plain tcp
        if (!baseUrl.startsWith("tcp://") && !baseUrl.startsWith("ssl://")) {
            baseUrl = "tcp://" + baseUrl;
        }
        String storedUrl = appContext.getSharedPreferences("ipush", 0).getString("base_url", "");
        // The cached xw_reg_id is blanked only when the stored broker URL differs from the new
        // one; re-initialising with the same address keeps it.
        if (storedUrl == null || storedUrl.isEmpty() || !storedUrl.equals(baseUrl)) {
            appContext.getSharedPreferences("ipush", 0).edit().putString("base_url", baseUrl).commit();
            appContext.getSharedPreferences("ipush", 0).edit().putString("xw_reg_id", "").commit();
        }
        // Registry state is reset before the device token is stored, so a second init starts from
        // empty actions, handlers and flags.
        PushRegistry.reset();
        PushRegistry.token = DeviceUtil.INSTANCE.getDeviceCode(appContext, false);
        Handler eventHandler = new Handler(Looper.getMainLooper());
        processor = new IPushProcessor();
        // The caller's listener is wrapped together with a Handler bound to the main looper, and
        // later actions reach it through `processor.getListener()`.
        processor.setListener(new HandlerEventListener(this, eventHandler, listener));
        customHandler = new PushMessageHandler();
        IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClientImpl4", IPush4LogAction.REG, "步骤1:初始化IPush结束"), Boolean.TRUE);
        // Connecting comes last because `connectMqtt` passes `processor` and its listener into the
        // registered actions, so the processor must already exist.
        connectMqtt();
    }

    @Override
    public ArrayList<String> getEnableChannels() {
        return PushRegistry.supportedChannels;
    }

    @Override
    public String getPassThroughRegId(Context context) {
        // This client keeps no pass-through registration id and always answers null.
        return null;
    }

    @Override
    public String getCurrentChannel() {
        return PushRegistry.userChannel;
    }

    @Override
    public void release(Context context) {
        IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "ipush release res"));
        PushRegistry.reset();
        if (processor != null) processor.releaseListener();
        processor = null;
        if (mqttClient != null) {
            MqConnector connector = mqttClient.mqConnector;
            if (connector != null) {
                try {
                    // The bound flag is cleared right after unbinding, so a repeated release does
                    // not unbind the same service connection twice.
                    if (connector.bound) {
                        appContext.getApplicationContext().unbindService(connector.serviceConnection);
                        connector.bound = false;
                    }
                    connector.stopService();
                } catch (Exception e) {
                    IPushTracer.d("IPushMqClient", LogHelper.newBuilder("release connection failed: ").append(e.getMessage()).toString());
                }
            }
        }
        mqttClient = null;
    }

    public final void connectMqtt() {
        IPushTracer.logCLientAction("IPushClientImpl4","连接smqtt", IPush4LogHandler.makeBizLog("IPushClientImpl4",IPush4LogAction.REG,"步骤2:开始连接MQTT"));
        try {
            // A missing app id or key throws here, and the catch below reports it through
            // `onMqError`, which before initialisation also releases the client.
            if (StringUtil.INSTANCE.getMetaData(appContext, "com.ixrenix.ipush.app_id") != null) {
                PushRegistry.appId = StringUtil.INSTANCE.getMetaData(appContext, "com.ixrenix.ipush.app_id");
            } else {
                throw new Exception("IPUSH ID not exist");
            }
            if (StringUtil.INSTANCE.getMetaData(appContext, "com.ixrenix.ipush.app_key") != null) {
                PushRegistry.appKey = StringUtil.INSTANCE.getMetaData(appContext, "com.ixrenix.ipush.app_key");
            } else {
                throw new Exception(new Exception("IPUSH KEY not exist"));
            }


            // `CommManager` calls back into `ackNotifyMsg` so that each notification can be
            // checked against the messages already marked as received.
            mqttClient = new CommManager(msg -> this.ackNotifyMsg(msg));
            mqttClient.operationIds.addAll(Arrays.asList("0", "1", "2", "3"));
            // The pending ids "4", "8", "5" and "7" are the same operations that
            // `onOperationResponse` routes to handlers.
            mqttClient.pendingOperationIds.addAll(Arrays.asList("4", "8", "5", "7"));

            // Both lists are cleared before registering, so calling `connectMqtt` again does not
            // leave duplicate actions or handlers.
            PushRegistry.actions.clear();
            PushRegistry.registerAction(new ChannelListFetcher(mqttClient, processor));
            PushRegistry.registerAction(new XwRegChannel(mqttClient, processor));
            PushRegistry.registerAction(new CustomRegChannel(mqttClient, processor));
            // Only the channel registration action gets a `ListenerDelegate`, which reports the
            // manufacturer channel binding before forwarding to the processor's listener.
            PushRegistry.registerAction(new RegisterChannelAction(mqttClient, processor, new ListenerDelegate(appContext, 1, processor.getListener())));

            PushRegistry.handlers.clear();
            PushRegistry.registerHandler(new SubscribeHandler(mqttClient));
            PushRegistry.registerHandler(new AliasBinder(mqttClient));
            PushRegistry.registerHandler(new UnbindAliasHandler(mqttClient));
            PushRegistry.registerHandler(new ClickReporter(mqttClient));
            PushRegistry.registerHandler(new HistoryMessageHandler(mqttClient));
            // The connection result arrives asynchronously through this object's callback methods,
            // such as `onRegistered`, `onOperationResponse` and `onMqError`.
            mqttClient.connect(appContext, this);
        } catch (Exception e) {
            IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClientImpl4", IPush4LogAction.REG, LogHelper.newBuilder("步骤2:连接MQTT失败 ").append(e.getMessage()).toString()), Boolean.FALSE);
            this.onMqError(appContext, new CodeNeg300Exception(e));
        }

    }

    @Override
    public void onRegistered(Context context) {
        // The topic is built from the app id and device token; with app id "A" and token "T" it is
        // "ipush/mt/operation/A/T".
        String registerTopic = "ipush/mt/operation/" + PushRegistry.appId + "/" + PushRegistry.token;
        boolean success = true;
        try {
            IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "等待命令 topic 订阅: " + registerTopic));
            // Blocks up to five seconds for the broker to confirm. A timeout or any failure is
            // treated like a connection error, so registration never continues without the command
            // topic.
            mqttClient.subscribe(registerTopic).waitForCompletion(5000L);
            IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, "命令 topic 订阅成功: " + registerTopic));
        } catch (Exception e) {
            e.printStackTrace();
            IPushTracer.se("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("命令 topic 订阅失败: %s, %s", registerTopic, e.getMessage() + "|" + e.getCause())));
            success = false;
        }
        if (!success) {
            IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClientImpl4", IPush4LogAction.REG, "步骤2:连接MQTT失败,初始化订阅失败"), Boolean.FALSE);
            this.onMqError(context, new CodeNeg300Exception(new Exception("初始化订阅失败")));
            return;
        }
        IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClientImpl4", IPush4LogAction.REG, "步骤2:连接MQTT成功,已注册初始化订阅"), Boolean.TRUE);
        // Action type 2 is started only when no action is running, so a repeated registration
        // callback does not restart a sequence already in progress.
        if (PushRegistry.currentAction == null) {
            try {
                PushRegistry.startAction(2, appContext);
            } catch (Exception e) {
                this.onMqError(appContext, new CodeNeg300Exception(e));
            }
        }
    }

    @Override
    public void onOperationResponse(Context context, String requestId, String operation, CommonResponse response) {
        try {
            IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, String.format("处理消息：%s, 服务返回状态: %d", operation, response.getStatus())));
            // A reply whose operation equals the running action's tag belongs to that action and
            // is not also passed to a handler.
            if (PushRegistry.currentAction != null && Objects.equals(operation, PushRegistry.currentAction.getTag())) {
                PushRegistry.currentAction.handleResponse(context, response);
                return;
            }
            int type = 0;
            // Operation ids are mapped onto the handler type numbers that the public methods below
            // dispatch with. For example, "4" goes to type 3 (bindAlias) and "5" goes to type 2
            // (reportClickEvent). Unknown operations leave type at 0 and are ignored.
            switch (operation) {
                case "3":
                    type = 1;
                    break;
                case "4":
                    type = 3;
                    break;
                case "5":
                    type = 2;
                    break;
                case "7":
                    type = 5;
                    break;
                case "8":
                    type = 4;
                    break;
                default:
                    break;
            }
            if (type != 0) {
                PushRegistry.findHandler(type).onResponse(appContext, requestId, operation, response);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(context, new CodeNeg300Exception(e));
        }
    }

    @Override
    public String getChannelRegId(Context context) {
        String regId;
        try {
            // If the manufacturer channel is unavailable or throws, the failure is logged and null
            // is returned.
            regId = IPushManuHandler.getInstance().manuChannel.getRegId();
        } catch (Exception e) {
            IPushTracer.d("V4ClientContext", LogHelper.newBuilder("get Channel reg id failed:").append(e.getMessage()).toString());
            regId = null;
        }
        return regId;
    }

    @Override
    public void onReconnected() {
        IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "ipush sdk on reconnect"));
        // Re-subscription is needed only after initialisation has finished; before that, the
        // registration sequence subscribes on its own.
        if (PushRegistry.initialized) {
            IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "ipush re subscribe"));
            try {
                CustomRegChannel action = null;
                // The first registered action reporting type 4 is the one whose topics are
                // restored; the cast relies on type 4 being the custom channel action.
                for (BaseAction p : PushRegistry.actions) {
                    if (p.getType() == 4) {
                        action = (CustomRegChannel) p;
                        break;
                    }
                }
                action.subscribeTopics();
            } catch (Exception e) {
                e.printStackTrace();
                this.onMqError(appContext, new CodeNeg300Exception(e));
            }
        }
    }

    @Override
    public void onMqError(Context context, CodedException error) {
        IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, LogHelper.newBuilder("ipush sdk on error : ").append(error.code).append(" msg: ").append(error.exception.getMessage()).toString()));
        // The error state is reset before the error is routed.
        ExceptionHelper.reset();
        try {
            // Before initialisation completes, the error fails the running action, reaches the
            // caller through the processor, and tears the client down. Because `release` nulls
            // `processor`, any later error takes the broadcast path instead.
            if (processor != null && !PushRegistry.initialized) {
                IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "error publish to init processor"));
                if (PushRegistry.currentAction != null) {
                    PushRegistry.currentAction.handleError(error);
                }
                processor.onError(error);
                this.release(context);
                return;
            }
            IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.COMMON, "error publish to broadcast"));
            // After initialisation, errors are reported as a failed channel-connection command
            // result carrying the exception message.
            PushRegistry.sendCommandResult(context, IPushCommand.CHANNEL_CONNECTION, ErrorCode.ERROR.value, "", error.exception.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReqComplete(String requestId, String operationId) {

    }

    @Override
    public void unbindAlias(Context context, String alias) {
        try {
            // Handler type 4 is the unbind handler; the response for this request comes back as
            // operation "8".
            PushRegistry.dispatchHandler(4, appContext, alias);
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new IPushManuException(new Exception(LogHelper.newBuilder("无法解绑别名: ").append(e.getMessage()).toString())));
        }
    }


    @Override
    public void bindAlias(Context context, String alias) {
        try {
            // Handler type 3 is the bind handler, answered by operation "4".
            PushRegistry.dispatchHandler(3, appContext, alias);
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new CodeNeg300Exception(new Exception(LogHelper.newBuilder("无法绑定别名,请重试: ").append(e.getMessage()).toString())));
        }
    }

    @Override
    public void reportClickEvent(Context context, String msgId) {
        try {
            // When no handler takes the click report, it is kept in `MsgCache` under operation "5"
            // with a fresh random request id, so the message id is not dropped.
            if (!PushRegistry.dispatchHandler(2, appContext, msgId)) {
                MsgCache.putMessage(context, "5", UUID.randomUUID().toString(), msgId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new CodeNeg300Exception(new Exception(LogHelper.newBuilder("无法上报点击事件,请重试: ").append(e.getMessage()).toString())));
        }
    }

    @Override
    public void onMsgReceived(Context context, String requestId, String msg) {
        try {
            IPushCustomMsg iPushCustomMsg = new Gson().fromJson(msg, IPushCustomMsg.class);
            // Arrival is acknowledged to the server before the message is dispatched to the custom
            // handler. A message that fails to parse is only logged and gets neither a state
            // report nor a dispatch.
            sendStateReport(iPushCustomMsg.getMsgId());
            if (customHandler != null) {
                customHandler.dispatchMessage(context, msg);
            }
        } catch (Exception e) {
            IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.MSG_ARRIVED, LogHelper.newBuilder("parse msg failed:").append(e.getMessage()).append("|").append(e.getCause()).toString()));
        }
    }

    @Override
    public void requestHistoryMsg(Context context, String alias) {
        try {
            // Handler type 5 serves history requests, answered by operation "7".
            PushRegistry.dispatchHandler(5, appContext, alias);
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new CodeNeg300Exception(new Exception("")));
        }
    }

    @Override
    public void unsubscribeTopic(int topicType) {
        // The pair's boolean selects the direction for handler type 1: false unsubscribes here and
        // true subscribes in `scribeTopic`.
        Pair customTopic = new Pair(topicType, false);
        try {
            PushRegistry.dispatchHandler(1, appContext, customTopic);
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new CodeNeg300Exception(new Exception(LogHelper.newBuilder("无法取消订阅主题,请重试: ").append(e.getMessage()).toString())));
        }
    }

    @Override
    public void scribeTopic(int topicType) {
        Pair customTopic = new Pair(topicType, true);
        try {
            PushRegistry.dispatchHandler(1, appContext, customTopic);
        } catch (Exception e) {
            e.printStackTrace();
            this.onMqError(appContext, new CodeNeg300Exception(new Exception(LogHelper.newBuilder("无法订阅主题,请重试: ").append(e.getMessage()).toString())));
        }
    }

    public final void sendStateReport(String msgId) {
        Gson gson = new Gson();
        MqttMessage mqttMessage = new MqttMessage();
        // QoS 1 asks the broker for at-least-once delivery of the report.
        mqttMessage.setQos(1);
        // For message id "m1" the payload serialises to something like
        // {"msgId":"m1","status":1000,"message":"success","timestamp":...}, although HashMap does
        // not fix the key order.
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("msgId", msgId);
        payload.put("status", 1000);
        payload.put("message", "success");
        payload.put("timestamp", System.currentTimeMillis());
        mqttMessage.setPayload(gson.toJson(payload).getBytes(StandardCharsets.UTF_8));
        // Reports go to one topic per app id rather than per device; the device is identified only
        // by the message id in the payload.
        String topic = "ipush/mo/stateReport/" + PushRegistry.appId;
        IPushTracer.sd("IPushClientImpl4", IPush4LogHandler.makeServiceLog("ClientCommMgr", IPush4LogAction.PUB_COMM, LogHelper.newBuilder("发布状态反馈消息: ").append(gson.toJson(payload)).append(" reqType: " + "response" + " " + 1000 + " msgId: " + msgId).toString()));
        try {
            mqttClient.mqConnector.publish(topic, mqttMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever `markReceived` reports for the parsed message id, or false when the JSON
     * cannot be parsed.
     */
    private boolean ackNotifyMsg(String msg) {
        try {
            IPushCustomMsg iPushCustomMsg = new Gson().fromJson(msg, IPushCustomMsg.class);
            return mqttClient.markReceived(iPushCustomMsg.getMsgId());
        } catch (Exception e) {
            IPushTracer.se("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.MSG_ARRIVED, LogHelper.newBuilder("notify msg exp: ").append(e.getMessage()).toString()));
        }
        return false;
    }

    /**
     * Wraps the processor's listener so that a manufacturer id is first bound on the server, and
     * only forwarded once the bind has succeeded.
     */
    public class ListenerDelegate implements IPushEventListener {
        public IPushEventListener delegate;
        public String alias;

        public ListenerDelegate(Context context, int actions, IPushEventListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onRecvManuId(String manuId) {
            // The registration lookup and publish run on a background thread, and the result is
            // handed to onPostExecute as a Pair of success flag and error.
            new BackgroundTask() {
                @Override
                public void onPreExecute() {
                }

                @Override
                public Object doInBackground(Object[] objects) {
                    Pair pair = null;
                    try {
                        String regId = IPushManuHandler.getInstance().manuChannel.getRegId();
                        // An empty or null manufacturer registration id counts as failure and is
                        // reported with a manufacturer exception instead of being published.
                        if (regId == null || regId.isEmpty()) {
                            pair = new Pair<>(false, new IPushManuException(new Exception("can't get channel reg id")));
                        } else {
                            // The brand is lower-cased with `Locale.ROOT` so the value does not
                            // change with the device's language setting.
                            DeviceInfo info = new DeviceInfo(1,
                                    PushRegistry.token,
                                    Build.VERSION.RELEASE,
                                    Build.BRAND.toLowerCase(Locale.ROOT), Build.MODEL);
                            StateInfo state = new StateInfo(PushRegistry.appId, PushRegistry.appKey, PushRegistry.regId, regId,
                                    alias, 0, 50, info);
                            // The binding is published as operation "2" carrying the JSON of the
                            // state info, and the alias is then flagged as bound in
                            // `channelFlags`.
                            mqttClient.publish(appContext, "2", new Gson().toJson(state), null);
                            PushRegistry.channelFlags.put(alias, true);
                            pair = new Pair<>(true, null);
                        }
                    } catch (Exception exp) {
                        exp.printStackTrace();
                        // Any exception during lookup or publish is wrapped as a code -100 error
                        // for the failure path.
                        pair = new Pair<>(false, new CodeNeg100Exception(exp));
                    }
                    return pair;
                }

                @Override
                public void onPostExecute(Object result) {
                    Pair<Boolean, CodedException> pair = (Pair<Boolean, CodedException>) result;
                    IPushTracer.d("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, LogHelper.newBuilder("binding result: ").append(pair.first).toString()));
                    // On failure the wrapped listener receives the error's code and cause; on
                    // success it receives the manufacturer id passed into this method.
                    if (!pair.first) {
                        IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, LogHelper.newBuilder("步骤6:厂商渠道注册失败 ").append(pair.second.code).toString()), Boolean.FALSE);
                        delegate.failedHandler(pair.second.code, pair.second.exception);
                    } else {
                        IPushTracer.recordActionOut("IPushClientImpl4", IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, LogHelper.newBuilder("步骤6:厂商渠道注册成功 ").append(manuId).toString()), Boolean.TRUE);
                        delegate.onRecvManuId(manuId);
                    }
                }
            }.execute();
        }

        @Override
        public void onReceiveXwId(String xwId) {

        }

        @Override
        public void failedHandler(int code, Exception exp) {
            this.delegate.failedHandler(code, exp);
        }
    }
}
