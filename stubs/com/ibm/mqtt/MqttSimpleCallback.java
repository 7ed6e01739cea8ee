/*
 * Stand-in for the outside MQTT client com.ibm.mqtt: the callback PushMessageService implements.
 */
package com.ibm.mqtt;

public interface MqttSimpleCallback {

    void connectionLost() throws Exception;

    void publishArrived(String topicName, byte[] payload, int qos, boolean retained) throws Exception;
}
