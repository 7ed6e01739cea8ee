/*
 * Holds one Paho MQTT v5 async client for IPushMqService with the options, client id and server
 * address it is built for, and forwards the client's callback events to the service's listener.
 * Subscribe, unsubscribe and publish go straight to client, so client must be set before they are
 * called; only publish checks for that. Each callback reads service.listener once into a local and
 * does nothing when it is null, so events arriving while the service has no listener are not
 * reported.
 */
package com.ixrenix.ipush.mq;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttCallback;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse;
import org.eclipse.paho.mqttv5.client.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;
import org.eclipse.paho.mqttv5.common.packet.MqttProperties;

/**
 * One MQTT v5 connection of IPushMqService. Its client's events go to the service's listener.
 */
public class IPushMqConnection implements MqttCallback {
    public final IPushMqService service;
    public final MqttConnectionOptions connectOptions;
    public final String clientId;
    public final String serverUri;
    /**
     * Not assigned by this class; null until set from outside.
     */
    public MqttAsyncClient client;
    public MqttDefaultFilePersistence persistence;
    public AlarmPingSender pingSender;

    public IPushMqConnection(IPushMqService service, MqttConnectionOptions connectOptions, String clientId, String serverUri) {
        this.service = service;
        this.connectOptions = connectOptions;
        this.clientId = clientId;
        this.serverUri = serverUri;
    }

    public IMqttToken subscribe(String topic) throws MqttException {
        // Always QoS 1, at-least-once delivery, so a message may arrive more than once.
        return client.subscribe(topic, 1);
    }

    public IMqttToken unsubscribe(String[] topics) throws MqttException {
        return client.unsubscribe(topics);
    }

    /**
     * False while the client is missing or not connected, or when the publish is refused.
     */
    public boolean publish(String topic, MqttMessage message) {
        // Read into a local once so a concurrent change of the field cannot fall between the
        // connected check and the publish.
        MqttAsyncClient client = this.client;
        if (client == null || !client.isConnected()) {
            return false;
        }
        try {
            client.publish(topic, message);
            return true;
        } catch (MqttException e) {
            IPushTracer.se(MqConnector.TAG, IPush4LogHandler.makeClientLog(MqConnector.TAG, IPush4LogAction.PUB_COMM, "publish failed: " + e.getMessage()));
            return false;
        }
    }

    public void disconnect() throws MqttException {
        MqttAsyncClient client = this.client;
        if (client != null) {
            if (client.isConnected()) {
                // Waits at most 5000 ms for the disconnect to finish before close is reached.
                client.disconnect().waitForCompletion(5000L);
            }
            client.close();
        }
    }

    @Override
    public void disconnected(MqttDisconnectResponse response) {
        MqClientListener listener = service.listener;
        if (listener != null) {
            // Prefers the response's exception and otherwise wraps the server's reason string, so
            // the listener never gets a null exception here.
            listener.onConnectionLost(service, response.getException() != null ? response.getException() : new Exception(response.getReasonString()));
        }
    }

    @Override
    public void mqttErrorOccurred(MqttException exception) {
        MqClientListener listener = service.listener;
        if (listener != null) {
            listener.onError(service, exception);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        MqClientListener listener = service.listener;
        if (listener != null) {
            // An exception from the listener propagates out of messageArrived to the client.
            listener.onMessageArrived(service, topic, message);
        }
    }

    /**
     * The request's user properties (reqId, reqType) go to the listener; the message itself is no
     * longer held once delivered.
     */
    @Override
    public void deliveryComplete(IMqttToken token) {
        MqClientListener listener = service.listener;
        // Only requests that carried properties are reported, e.g. a publish sent without
        // MqttProperties produces no onDeliveryComplete.
        MqttProperties properties = token.getRequestProperties();
        if (listener != null && properties != null) {
            listener.onDeliveryComplete(token.getMessageId(), properties.getUserProperties());
        }
    }

    @Override
    public void connectComplete(boolean reconnect, String serverURI) {
        MqClientListener listener = service.listener;
        // A first connect (reconnect false) is not reported here; automatic reconnects reach the
        // listener as a success with no exception.
        if (reconnect && listener != null) {
            listener.onReconnectResult(service, true, null);
        }
    }

    /**
     * Enhanced-auth packets are ignored.
     */
    @Override
    public void authPacketArrived(int reasonCode, MqttProperties properties) {
    }
}
