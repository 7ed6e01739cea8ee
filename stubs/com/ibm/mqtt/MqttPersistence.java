/*
 * Stand-in for the outside MQTT client com.ibm.mqtt: the persistence type createMqttClient takes
 * (null keeps in-flight messages in memory).
 */
package com.ibm.mqtt;

public interface MqttPersistence {
}
