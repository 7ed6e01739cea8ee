/*
 * Stand-in for the outside MQTT client com.ibm.mqtt: thrown when the client's persistence fails.
 */
package com.ibm.mqtt;

public class MqttPersistenceException extends MqttException {

    public MqttPersistenceException(Throwable cause) {
        super(cause);
    }
}
