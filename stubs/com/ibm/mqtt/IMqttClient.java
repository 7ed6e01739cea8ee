/*
 * Stand-in for the outside MQTT client com.ibm.mqtt (no registry serves it): the members that
 * PushMessageService calls, handing on to the served Eclipse Paho mqttv3 client.
 */
package com.ibm.mqtt;

public interface IMqttClient {

    void connect(String clientId, boolean cleanStart, short keepAlive) throws MqttException;

    void registerSimpleHandler(MqttSimpleCallback callback);

    void subscribe(String[] topics, int[] qos) throws MqttException;

    void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

    boolean isConnected();

    void disconnect() throws MqttPersistenceException;
}
