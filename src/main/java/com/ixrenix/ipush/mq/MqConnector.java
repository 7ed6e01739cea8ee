/*
 * Connects to an MQTT broker through a bound IPushMqService and publishes messages over it. When
 * the binding arrives, MqServiceConnection builds an IPushMqConnection and stores it on the
 * service. It then adds file persistence when it can and starts an asynchronous connect whose
 * outcome goes to ConnectListener. The mqService field is set on bind and cleared by stopService.
 * publishWithRetry reads it again on every attempt, so publishes fail and retry until a service is
 * bound.
 */
package com.ixrenix.ipush.mq;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.utils.FileUtil;

import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions;
import org.eclipse.paho.mqttv5.client.persist.MqttDefaultFilePersistence;
import org.eclipse.paho.mqttv5.common.MqttException;
import org.eclipse.paho.mqttv5.common.MqttMessage;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MqConnector {
    public static final String TAG = "IPushMqConnection";
    /**
     * 600000 ms is ten minutes; AlarmPingSender uses it as the timeout of its wake lock.
     */
    public static final int CHECK_CHANNEL_WAIT_DURATION = 600000;
    public IPushMqService mqService;
    public MqttConnectionOptions connectOptions;
    public MqClientListener callback;
    public String clientId;
    public String serverUri;
    public final MqServiceConnection serviceConnection = new MqServiceConnection();
    // true while the service binding made by CommManager.connect is held
    public boolean bound = false;
    public boolean connecting = false;
    public final class MqServiceConnection implements ServiceConnection {
        public MqServiceConnection() {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Assumes the binder is an MqServiceBinder; any other binder type throws a
            // ClassCastException here.
            IPushMqService service = ((MqServiceBinder) binder).service;
            MqConnector.this.mqService = service;
            if (null != service) {
                // Hands the current callback to the service so the service's events reach it.
                service.listener = callback;
                IPushTracer.sd(
                        "IPushMqService",
                        IPush4LogHandler.makeServiceLog("IPushMqService", IPush4LogAction.REG,
                                "ipush mq service connecting"));
                IPushMqConnection connection = new IPushMqConnection(service, connectOptions, clientId, serverUri);
                // The connection is stored on the service before connecting, so getConnection and
                // DisconnectTask can reach it even while the connect is still pending.
                service.connection = connection;
                // 创建本地持久化目录
                if (connection.persistence == null) {
                    File file;
                    try {
                        // Takes the first external files directory. If that entry is null or the
                        // directory cannot be made, the exception is caught and file stays null.
                        file = FileUtil.createDir(service.getExternalFilesDirs(null)[0].getPath()
                                + "/.com.ixrenix.ipush/XtionPART");
                    } catch (Exception e) {
                        e.printStackTrace();
                        file = null;
                    }
                    // without the directory no persistence is kept and the connection still goes ahead
                    if (file != null) {
                        connection.persistence = new MqttDefaultFilePersistence(file.getAbsolutePath());
                    }
                }
                //连接
                try {
                    // A client is created only if the connection has none, so an existing client
                    // is not connected twice.
                    if (connection.client == null) {
                        // The keep-alive pings of this client are scheduled with AlarmManager
                        // through this sender.
                        connection.pingSender = new AlarmPingSender(connection.service);
                        MqttAsyncClient mqttClient = new MqttAsyncClient(
                                connection.serverUri, connection.clientId, null, connection.pingSender, null);
                        connection.client = mqttClient;
                        // The callback points at connection before connect is called, so no events
                        // from the connect attempt are missed.
                        mqttClient.setManualAcks(true);
                        mqttClient.setCallback(connection);
                        mqttClient.connect(connection.connectOptions, null, new ConnectListener(connection));
                    }
                } catch (MqttException e) {
                    // A broker or client error is reported as MQ_ERRORS carrying the MqttException
                    // reason code.
                    IPushTracer.se(
                            TAG,
                            IPush4LogHandler.makeClientLog(TAG, IPush4LogAction.REG,
                                    "init client failed :" + e.getMessage()));
                    Bundle args = new Bundle();
                    args.putString("EXCEPTIONS", "通道连接错误,编码: " + e.getReasonCode());
                    connection.service.sendEvent("MQ_ERRORS", args);
                } catch (IllegalArgumentException e) {
                    // Arguments that the client constructor or connect rejects are reported as
                    // MQ_ERRORS with code 50011.
                    IPushTracer.se(
                            TAG,
                            IPush4LogHandler.makeClientLog(TAG, IPush4LogAction.REG,
                                    "init client failed :" + e.getMessage()));
                    Bundle args = new Bundle();
                    args.putString("EXCEPTIONS", "通道连接错误,编码: 50011,消息:" + e.getMessage());
                    connection.service.sendEvent("MQ_ERRORS", args);
                } catch (Exception e) {
                    // Any other failure is reported as MQ_ERRORS with code 50012.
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
            // Losing the binding stops the service and detaches the callback.
            stopService();
        }
    }

    /**
     * A single thread runs publishes one at a time in the order they were submitted, so a publish
     * that is retrying delays every later one.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Makes up to 10 attempts with a 500 ms sleep after each failure, about 5 s in all. For
     * example, if the service binds after 1.2 s, the attempts at 0, 0.5 and 1.0 s fail and the
     * attempt at 1.5 s succeeds.
     */
    private void publishWithRetry(String topic, MqttMessage event){

        int retryTime = 10;
        while (retryTime > 0) {
            // A local copy keeps the null check and the use on the same reference, even if
            // stopService clears the field at the same time.
            IPushMqService service = this.mqService;
            if (service != null) {
                boolean published;
                try {
                    // requireNonNull turns a missing connection into a NullPointerException, which
                    // is counted as a failed attempt.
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
                // An interrupt ends the retries at once, and no MQ_ERRORS event is sent.
                return;
            }
            retryTime--;
        }

        // All 10 attempts failed. The error event is sent only if a service is still bound.
        Bundle args = new Bundle();
        args.putString("EXCEPTIONS", "sdk网络连接失败,无法发送事件");
        IPushMqService service = this.mqService;
        if (service != null) {
            service.sendEvent("MQ_ERRORS", args);
        }
    }

    public void publish(final String topic, final MqttMessage event) {

        // Returns at once; a failure shows up only as an MQ_ERRORS event later.
        executor.execute(() -> publishWithRetry(topic, event));
    }

    public final void stopService() {
        IPushMqService service = this.mqService;
        // With no service bound this returns at once, so calling it again does nothing.
        if(null == service){
            return;
        }
        // Both the callback and the service's listener are cleared before stopSelf, so no more
        // events reach the callback.
        this.callback = null;
        service.listener = null;
        service.stopSelf();
        this.mqService = null;
    }


}
