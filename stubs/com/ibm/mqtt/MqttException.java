/*
 * Stand-in for the outside MQTT client com.ibm.mqtt: its checked exception.
 */
package com.ibm.mqtt;

public class MqttException extends Exception {

    public MqttException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
