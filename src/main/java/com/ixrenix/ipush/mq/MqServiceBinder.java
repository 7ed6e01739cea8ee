package com.ixrenix.ipush.mq;

import android.os.Binder;

/**
 * Local binder of IPushMqService; MqConnector takes the service from it.
 */
public class MqServiceBinder extends Binder {
    public final IPushMqService service;

    public MqServiceBinder(IPushMqService service) {
        this.service = service;
    }
}
