package com.ixrenix.ipush.mq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrenix.ipush.core.data2.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.utils.FileUtil2;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqConnector {
    public static final String TAG = "IPushMqConnection";
    /**
     * 600000 ms is ten minutes. AlarmPingSender also uses it as the wake lock timeout.
     */
    public static final int CHECK_CHANNEL_WAIT_DURATION = 600000;
    public IPushMqService service;
    public org.eclipse.paho.mqttv5.client.OooOO0O client;
    public MqClientListener options;
    public String clientId;
    public String connectionTag;
    public final MqServiceConnection serviceConnection = new MqServiceConnection();
    public boolean connecting = false;
    public final class MqServiceConnection implements ServiceConnection {
        public MqServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The binder must be an MqServiceBinder, or the cast throws ClassCastException.
            IPushMqService service = ((MqServiceBinder) binder).service;
            MqConnector.this.service = service;
            if (null != service) {
                // The listener is handed over before connecting, so callbacks raised during
                // connect reach it.
                service.listener = options;
                org.eclipse.paho.mqttv5.client.OooOO0O client = MqConnector.this.client;
                String clientId = MqConnector.this.clientId;
                String connectionTag = MqConnector.this.connectionTag;
                IPushTracer.sd(
                        "IPushMqService",
                        IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.REG,
                                "ipush mq service connecting"));
                IPushMqConnection connection = new IPushMqConnection(service, client, clientId, connectionTag);
                service.connection = connection;
                // 创建本地持久化目录
                if (connection.persistence == null) {
                    File file;
                    try {
                        file = FileUtil2.createDir(service.getExternalFilesDirs(null)[0].getPath()
                                + "/.com.ixrenix.ipush/XtionPART");
                    } catch (Exception e) {
                        e.printStackTrace();
                        file = null;
                    }
                    String absolutePath = file.getAbsolutePath();
                    connection.persistence = new org.eclipse.paho.mqttv5.client.persist.OooO0O0(absolutePath);
                }
                //连接
                try {
                    if (connection.client == null) {
                        connection.pingSender = new AlarmPingSender(connection.service);
                        org.eclipse.paho.mqttv5.client.OooO0OO mqttClient = new org.eclipse.paho.mqttv5.client.OooO0OO(
                                connection.serverUri, connection.clientId, null, connection.pingSender, null);
                        connection.client = mqttClient;
                        org.eclipse.paho.mqttv5.client.internal.OooO0OO callback = mqttClient.OooO0OO_3.OooO0oO;
                        // Both callback fields point at connection before connect is called, so no
                        // events from the connect attempt are missed.
                        callback.OooOOoo = true;
                        mqttClient.OooO0o0 = connection;
                        callback.OooO0O0 = connection;
                        mqttClient.OooO00o(connection.connectOptions, null, new ConnectListener(connection));
                    }
                } catch (org.eclipse.paho.mqttv5.common.OooO00o e) {
                    IPushTracer.se(
                            TAG,
                            IPush4LogHandler.makeClientLog(TAG, IPush4LogAction.REG,
                                    "init client failed :" + e.getMessage()));
                    Bundle args = new Bundle();
                    args.putString("EXCEPTIONS", "通道连接错误,编码: " + e.OooO00o);
                    connection.service.sendEvent("MQ_ERRORS", args);
                } catch (IllegalArgumentException e) {
                    IPushTracer.se(
                            TAG,
                            IPush4LogHandler.makeClientLog(TAG, IPush4LogAction.REG,
                                    "init client failed :" + e.getMessage()));
                    Bundle args = new Bundle();
                    args.putString("EXCEPTIONS", "通道连接错误,编码: 50011,消息:" + e.getMessage());
                    connection.service.sendEvent("MQ_ERRORS", args);
                } catch (Exception e) {
                    IPushTracer.se(
                            TAG,
                            IPush4LogHandler.makeClientLog(TAG, IPush4LogAction.REG,
                                    "init client failed :" + e.getMessage()));
                    Bundle args = new Bundle();
                    args.putString("EXCEPTIONS", "通道连接错误,编码: 50012,消息:" + e.getMessage());
                    connection.service.sendEvent("MQ_ERRORS", args);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            stopService();
        }
    }

    /**
     * A single thread runs publishes one at a time in submission order. One retry loop can delay
     * later events by up to about five seconds.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private void publishWithRetry(String topic, org.eclipse.paho.mqttv5.common.OooO0O0 event){

        // Ten attempts with 0.5 s sleeps give about 5 s before MQ_ERRORS is sent. service is
        // re-read on each pass because stopService or a new binding can replace it.
        int retryTime = 10;
        while (retryTime > 0) {
            IPushMqService service = this.service;
            if (service != null) {
                boolean published;
                try {
                    // requireNonNull turns a missing connection into an NPE, which is counted as a
                    // failed attempt.
                    published = Objects.requireNonNull(service.getConnection()).publish(topic, event);
                } catch (NullPointerException e) {
                    IPushTracer.se(
                            "IPushMqService",
                            IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.COMMON,
                                    "ipush service var npe,recreated:publish"));
                    published = false;
                }
                if (published) {
                    return;
                }
            }
            try {
                // 休眠0.5秒后重试
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // An interrupt ends the retries without sending MQ_ERRORS.
                return;
            }
            retryTime--;
        }

        Bundle args = new Bundle();
        args.putString("EXCEPTIONS", "sdk网络连接失败,无法发送事件");
        // If the service has gone by now, the failure is not reported.
        IPushMqService service = this.service;
        if (service != null) {
            service.sendEvent("MQ_ERRORS", args);
        }
    }

    public void publish(final String topic, final org.eclipse.paho.mqttv5.common.OooO0O0 event) {

        Runnable runnable = () -> publishWithRetry(topic, event);
        executor.execute(runnable);
    }

    /**
     * Calling this again after a stop returns at once. service is cleared last, so
     * publishWithRetry stops finding it only after the listener is detached.
     */
    public final void stopService() {
        IPushMqService service = this.service;
        if(null == service){
            return;
        }
        this.options = null;
        service.listener = null;
        service.stopSelf();
        this.service = null;
    }


}
