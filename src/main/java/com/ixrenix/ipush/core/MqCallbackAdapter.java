/*
 * Adapts MQTT client events into ResultCallback calls. Lost connections and client errors become
 * onMqError with CodeNeg100Exception. A failed connect becomes CodeNeg300Exception, and a
 * successful connect triggers onRegistered. Arrived messages are routed by topic prefix. Operation
 * responses are parsed from JSON inside a BackgroundTask. Plain messages are passed on as text. A
 * delivered publish that carries a non-empty reqId completes its request through onReqComplete.
 */
package com.ixrenix.ipush.core;

import android.content.Context;
import android.util.Pair;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.CodeNeg100Exception;
import com.ixrenix.ipush.core.exp.CodeNeg300Exception;
import com.ixrenix.ipush.core.exp.CodedException;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;
import com.ixrenix.ipush.core.thread.BackgroundTask;
import com.google.gson.Gson;
import com.ixrenix.ipush.mq.MqClientListener;

import java.util.List;

import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

public class MqCallbackAdapter implements MqClientListener {
    /**
     * Only onMessageArrived checks this for null. The other handlers call it directly.
     */
    public ResultCallback callback;

    public MqCallbackAdapter(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConnectionLost(Context context, Exception e) {
        // Reported as an error only. Nothing here starts a reconnect.
        callback.onMqError(context, new CodeNeg100Exception(e));
    }

    @Override
    public void onReconnectResult(Context context, boolean isSuccess, Exception e) {
        String logPrefix = IPush4LogHandler.makeClientLog(LOG_TAG, IPush4LogAction.COMMON, "reconnect result arrived: " + isSuccess);
        IPushTracer.d(LOG_TAG, logPrefix);
        // A failed reconnect is only logged, and e is not passed on.
        if (isSuccess) callback.onReconnected();
    }

    final static String LOG_TAG = "MqClientCallback";

    @Override
    public void onMessageArrived(Context context, String topic, MqttMessage mt) throws Exception {

        if (callback != null) {
            String respId = "";
            String respType = "";
            // respId and respType come from MQTT v5 user properties. Absent keys leave them empty,
            // and a repeated key keeps its last value.
            for (UserProperty prop : mt.getProperties().getUserProperties()) {
                if (prop.getKey().equals("respId")) {
                    respId = prop.getValue();
                } else if (prop.getKey().equals("respType")) {
                    respType = prop.getValue();
                }
            }
            IPushTracer.d(LOG_TAG, IPush4LogHandler.makeBizLog(LOG_TAG, IPush4LogAction.MSG_ARRIVED, "收到消息: " + topic + " respId: " + respId + " respType: " + respType));

            // The topic prefix selects the route. A topic matching neither prefix is logged and
            // dropped.
            if (topic.startsWith("ipush/mt/operation/")) {
                //消息中携带响应id
                final String finalRespId = respId;
                final String finalRespType = respType;

                BackgroundTask<String, Pair<String, Exception>> task = new BackgroundTask<String, Pair<String, Exception>>() {
                    @Override
                    public void onPreExecute() {
                    }

                    @Override
                    public void onPostExecute(Pair<String, Exception> errPair) {
                    }

                    @Override
                    public Pair<String, Exception> doInBackground(String... strings) {
                        try {
                            // Paho's MqttMessage.toString returns the payload as a string, which
                            // is parsed as JSON here. Parse or callback failures become onMqError
                            // instead of being thrown back to the MQTT client.
                            callback.onOperationResponse(context, finalRespId, finalRespType, new Gson().fromJson(mt.toString(), CommonResponse.class));
                        } catch (Exception e) {
                            callback.onMqError(context, new CodeNeg100Exception(e));
                        }
                        return null;
                    }
                };
                task.execute();
            } else if (topic.startsWith("ipush/mt/msg/")) {
                // No task and no exception wrapping here, so a failure in onMsgReceived propagates
                // out of onMessageArrived.
                callback.onMsgReceived(context, respId, mt.toString());
            }
        }
    }

    @Override
    public void onError(Context context, Exception ex) {
        String logPrefix = IPush4LogHandler.makeBizLog(LOG_TAG, IPush4LogAction.COMMON, "mqtt error: " + ex.getMessage() + "|" + ex.getCause());
        IPushTracer.se(LOG_TAG, logPrefix);
        callback.onMqError(context, new CodeNeg100Exception(ex));
    }

    @Override
    public void onDeliveryComplete(int msgID, List<UserProperty> props) {
        String reqId = "";
        String reqType = "";
        String key;
        // Mirrors the property scan in onMessageArrived but with reqId and reqType keys. Other
        // keys are ignored.
        for (UserProperty prop : props) {
            key = prop.getKey();
            switch (key) {
                case "reqId":
                    reqId = prop.getValue();
                    break;
                case "reqType":
                    reqType = prop.getValue();
                    break;
            }
        }
        String logPrefix = IPush4LogHandler.makeBizLog(LOG_TAG, IPush4LogAction.PUB_COMM, "message delivery completed. reqId: " + reqId + " reqType: " + reqType);
        IPushTracer.sd(LOG_TAG, logPrefix);
        // Only a publish tagged with a non-empty reqId completes a request. For example, one
        // carrying only reqType is logged and stops here.
        if (reqId != null && !reqId.isEmpty()) {
            callback.onReqComplete(reqId, reqType);
        }
    }

    @Override
    public void onConnectComplete(Context context, boolean connected, Exception ex) {
        String logServerInfo = IPush4LogHandler.makeBizLog(LOG_TAG, IPush4LogAction.REG, "connect complete:" + connected);
        IPushTracer.d(LOG_TAG, logServerInfo);
        // The outcome is handled in the task's doInBackground, as operation responses are, not
        // directly in this callback.
        new BackgroundTask<String, Pair<String, Exception>>() {
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Pair<String, Exception> errPair) {
            }

            @Override
            public Pair<String, Exception> doInBackground(String... strings) {
                // Success triggers onRegistered. Failure is recorded as a failed registration step
                // and reported with a different exception type from the one used for lost
                // connections and errors.
                if (connected) {
                    callback.onRegistered(context);
                } else {
                    String mqttLog = IPush4LogHandler.makeBizLog(LOG_TAG,
                            IPush4LogAction.REG,
                            "步骤2:连接MQTT失败 " + ex.getMessage() + " | " + ex.getCause());
                    IPushTracer.recordActionOut(LOG_TAG, mqttLog, Boolean.FALSE);
                    callback.onMqError(context, new CodeNeg300Exception(ex));
                }
                return null;
            }
        }.execute();
    }

    /**
     * ipush内部回调接口
     */
    public interface ResultCallback {
        /**
         * Called from the connect-complete task after a successful MQTT connect.
         */
        void onRegistered(Context context);

        /**
         * Receives parsed operation responses with the respId and respType user properties, which
         * are empty when absent.
         */
        void onOperationResponse(Context context, String respId, String respType, CommonResponse response);

        /**
         * Called when a publish carrying a non-empty reqId has been delivered.
         */
        void onReqComplete(String reqId, String reqType);

        /**
         * Receives the raw payload text of messages on ipush/mt/msg/ topics.
         */
        void onMsgReceived(Context context, String respId, String msg);

        /**
         * Every MQTT-side failure reported by the adapter arrives here as a coded exception.
         */
        void onMqError(Context context, CodedException e);

        /**
         * Called only for successful reconnects.
         */
        void onReconnected();
    }

}
