/*
 * Stand-in for the MPush Android SDK (com.brisavan.base, served by no registry), on the settings of
 * the MPush Java client's ClientConfig: a plain push client for the MPush stand-in server
 * (stubs/mpush/MPushServer). startPush long-polls the server for the bound user's
 * messages and hands each on as the com.brisavan.MESSAGE_RECEIVED broadcast (push_message,
 * push_message_id); ack reports a message id back to the server.
 */
package com.brisavan.base;

import android.content.Context;
import android.content.Intent;

import com.mpush.api.Logger;
import com.mpush.client.ClientConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class MPush {

    public static final MPush I = new MPush();

    private final Logger log = new MPushLog();
    private Context context;
    private ClientConfig clientConfig;
    private String account;
    private Thread receiver;

    private MPush() {
    }

    public MPush checkInit(Context context) {
        this.context = context.getApplicationContext();
        return this;
    }

    public void setClientConfig(ClientConfig clientConfig) {
        this.clientConfig = clientConfig;
    }

    /** Messages queued on the server for this account reach this device from then on. */
    public void bindAccount(String userId, String tags) {
        log.i("bind account %s tags %s", userId, tags);
        account = userId;
    }

    public synchronized void startPush() {
        if (receiver != null) {
            return;
        }
        receiver = new Thread(new Runnable() {
            @Override
            public void run() {
                receive();
            }
        }, "mpush");
        receiver.setDaemon(true);
        receiver.start();
    }

    public void ack(final int messageId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = open("/ack?id=" + messageId);
                    connection.setRequestMethod("POST");
                    log.d("ack %d -> %d", messageId, connection.getResponseCode());
                } catch (IOException e) {
                    log.e(e, "ack %d failed", messageId);
                }
            }
        }).start();
    }

    private void receive() {
        while (true) {
            try {
                String user = account != null ? account : clientConfig.getUserId();
                HttpURLConnection connection = open("/poll?userId=" + URLEncoder.encode(user, "UTF-8")
                        + "&deviceId=" + URLEncoder.encode(clientConfig.getDeviceId(), "UTF-8"));
                connection.setReadTimeout(60000);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    int messageId = Integer.parseInt(connection.getHeaderField("Message-Id"));
                    Intent intent = new Intent("com.brisavan.MESSAGE_RECEIVED");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("push_message", connection.getInputStream().readAllBytes());
                    intent.putExtra("push_message_id", messageId);
                    log.i("message %d received", messageId);
                    context.sendBroadcast(intent);
                }
            } catch (IOException e) {
                log.e(e, "connection to %s failed, retrying", clientConfig.getAllotServer());
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException stop) {
                    return;
                }
            }
        }
    }

    private HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL(clientConfig.getAllotServer() + path).openConnection();
    }
}
