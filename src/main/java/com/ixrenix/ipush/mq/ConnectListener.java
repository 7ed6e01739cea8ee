/*
 * Reports how the MQTT connect attempt ended to the service that owns the connection. On success
 * it sends a CONNECT_SUCCESS event. On failure it logs the exception, runs the shared
 * connect-failure handler, and sends CONNECT_FAILED with a message under the EXCEPTIONS key.
 */
package com.ixrenix.ipush.mq;

import android.os.Bundle;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.ConnectFailureHandler;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;

public class ConnectListener implements MqttActionListener {

    public final IPushMqConnection connector;

    public ConnectListener(IPushMqConnection connector) {
        this.connector = connector;
    }


    @Override
    public void onSuccess(IMqttToken asyncActionToken) {
        IPushTracer.d(
                MqConnector.TAG,
                IPush4LogHandler.makeClientLog(MqConnector.TAG, IPush4LogAction.REG,
                        "init client success"));
        // The success event carries an empty bundle; listeners only learn that the connect
        // completed.
        Bundle args = new Bundle();
        connector.service.sendEvent("CONNECT_SUCCESS", args);
    }

    @Override
    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
        IPushTracer.d(
                MqConnector.TAG,
                IPush4LogHandler.makeClientLog(MqConnector.TAG, IPush4LogAction.REG,
                        "init client failed :" + exception.toString()));
        // The failure handler runs before the event is sent, so it acts first.
        ConnectFailureHandler.onConnectFailed();

        Bundle args = new Bundle();
        args.putString("EXCEPTIONS", "通道连接失败");
        connector.service.sendEvent("CONNECT_FAILED", args);
    }
}
