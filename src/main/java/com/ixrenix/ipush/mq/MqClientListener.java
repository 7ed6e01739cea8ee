/*
 * Callback contract for events of the MQ connection; every method that takes a Context receives
 * the IPushMqService that raised the event.
 */
package com.ixrenix.ipush.mq;

import android.content.Context;

import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.UserProperty;

import java.util.List;

/**
 * Events of the MQ connection, passed on by IPushMqService to the SDK.
 */
public interface MqClientListener {
    void onConnectionLost(Context context, Exception e);

    void onReconnectResult(Context context, boolean isSuccess, Exception e);

    /**
     * May throw; IPushMqConnection.messageArrived lets it propagate.
     */
    void onMessageArrived(Context context, String topic, MqttMessage mt) throws Exception;

    void onError(Context context, Exception ex);

    /**
     * msgID is the MQTT message id; props are the user properties of the delivered request.
     */
    void onDeliveryComplete(int msgID, List<UserProperty> props);

    void onConnectComplete(Context context, boolean connected, Exception ex);
}
