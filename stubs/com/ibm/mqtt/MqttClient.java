/*
 * Stand-in for the outside MQTT client com.ibm.mqtt (no registry serves it). createMqttClient takes
 * the "tcp://host@port" form; the work is handed on to the served Eclipse Paho mqttv3 client.
 */
package com.ibm.mqtt;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

public class MqttClient implements IMqttClient, MqttCallback {

    private final String serverURI;
    private org.eclipse.paho.client.mqttv3.MqttClient client;
    private MqttSimpleCallback handler;

    private MqttClient(String serverURI) {
        this.serverURI = serverURI;
    }

    /**
     * The persistence argument is ignored, and connect always uses Paho's MemoryPersistence. The
     * IBM client instead keeps in-flight messages through the MqttPersistence it is given.
     */
    public static IMqttClient createMqttClient(String connection, MqttPersistence persistence) throws MqttException {
        int at = connection.lastIndexOf('@');
        if (at < 0) {
            throw new MqttException(new IllegalArgumentException("connection must be tcp://host@port: " + connection));
        }
        return new MqttClient(connection.substring(0, at) + ":" + connection.substring(at + 1));
    }

    @Override
    public void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException {
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(cleanStart);
        options.setKeepAliveInterval(keepAlive);
        try {
            client = new org.eclipse.paho.client.mqttv3.MqttClient(serverURI, clientId, new MemoryPersistence());
            client.setCallback(this);
            client.connect(options);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public void registerSimpleHandler(MqttSimpleCallback callback) {
        handler = callback;
    }

    @Override
    public void subscribe(String[] topics, int[] qos) throws MqttException {
        try {
            client.subscribe(topics, qos);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException {
        try {
            client.publish(topic, payload, qos, retained);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isConnected();
    }

    @Override
    public void disconnect() throws MqttPersistenceException {
        try {
            if (isConnected()) {
                client.disconnect();
            }
            client.close();
        } catch (org.eclipse.paho.client.mqttv3.MqttPersistenceException e) {
            throw new MqttPersistenceException(e);
        } catch (org.eclipse.paho.client.mqttv3.MqttException e) {
            // Already gone: nothing is left to tear down.
        }
    }

    @Override
    public void connectionLost(Throwable cause) {
        try {
            if (handler != null) {
                handler.connectionLost();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        try {
            if (handler != null) {
                handler.publishArrived(topic, message.getPayload(), message.getQos(), message.isRetained());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    private static MqttException wrap(org.eclipse.paho.client.mqttv3.MqttException e) {
        if (e instanceof org.eclipse.paho.client.mqttv3.MqttPersistenceException) {
            return new MqttPersistenceException(e);
        }
        if (e.getReasonCode() == org.eclipse.paho.client.mqttv3.MqttException.REASON_CODE_CLIENT_NOT_CONNECTED) {
            return new MqttNotConnectedException(e);
        }
        return new MqttException(e);
    }
}
