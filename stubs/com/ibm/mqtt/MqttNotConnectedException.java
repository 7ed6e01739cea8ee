/*
 * Stand-in for the outside MQTT client com.ibm.mqtt: thrown when publishing without a connection.
 */
package com.ibm.mqtt;

public class MqttNotConnectedException extends MqttException {

    public MqttNotConnectedException(Throwable cause) {
        super(cause);
    }
}
