package com.ixrenix.ipush.mq;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

/**
 * Bound service that holds the MQ connection and passes its events to the listener set by
 * MqConnector.
 */
public class IPushMqService extends Service {
    public volatile MqClientListener listener;
    public volatile IPushMqConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        return new MqServiceBinder(this);
    }

    public IPushMqConnection getConnection() {
        return connection;
    }

    /**
     * CONNECT_SUCCESS and CONNECT_FAILED end the connect attempt; MQ_ERRORS reports a failure of
     * the running connection. The text under EXCEPTIONS becomes the exception message.
     */
    public void sendEvent(String event, Bundle args) {
        IPushTracer.sd("IPushMqService", IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.COMMON, "event: " + event));
        MqClientListener listener = this.listener;
        if (listener == null) {
            return;
        }
        Exception error = args.containsKey("EXCEPTIONS") ? new Exception(args.getString("EXCEPTIONS")) : null;
        switch (event) {
            case "CONNECT_SUCCESS":
                listener.onConnectComplete(this, true, null);
                break;
            case "CONNECT_FAILED":
                listener.onConnectComplete(this, false, error);
                break;
            default:
                listener.onError(this, error);
                break;
        }
    }

    @Override
    public void onDestroy() {
        new DisconnectTask(this).execute();
        super.onDestroy();
    }
}
