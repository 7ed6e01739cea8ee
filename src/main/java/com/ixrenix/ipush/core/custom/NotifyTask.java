/*
 * Turns a notification-type push message into a system notification, then announces it with a
 * broadcast. doInBackground builds the click PendingIntent, the notification channel on Android
 * 8.0 and above, and an optional large icon downloaded from the message's image URL. It stores the
 * result in the shared builder field. onPostExecute reads that builder, so it relies on
 * doInBackground having run first. It then posts the notification under the handler's static
 * counter and sends a permission-guarded broadcast carrying the message fields.
 */
package com.ixrenix.ipush.core.custom;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.ixrenix.ipush.core.IPushInnerReceiver;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.data.IPushCustomMsg;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.thread.BackgroundTask;
import com.google.gson.Gson;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class NotifyTask extends BackgroundTask {
    public final PushMessageHandler owner;

    public final Context context;

    public final IPushCustomMsg msg;

    /**
     * Set only in doInBackground; onPostExecute would throw if it ran with this still null.
     */
    public Notification.Builder builder;

    public NotifyTask(PushMessageHandler owner, Context context, IPushCustomMsg msg) {
        this.owner = owner;
        this.context = context;
        this.msg = msg;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public Object doInBackground(Object[] params) {
        // A fresh, mostly random code per message keeps each PendingIntent distinct. With
        // FLAG_UPDATE_CURRENT, an equal intent with the same code would overwrite the extras of an
        // earlier notification.
        int requestCode = this.makeRequestCode();

        Intent intent = new Intent(context, IPushInnerReceiver.class);
        intent.putExtra("msgid", msg.getMsgId());
        // Click type 1 and type 2 both carry a "uri". Type 2 also copies "activityUrlParams" from
        // the extras. Any other type sends only "type", and no click action sends type 0.
        if (msg.getClickAction() != null) {
            int type = msg.getClickAction().getType();
            intent.putExtra("type", type);

            if (type == 1) {
                intent.putExtra("uri", msg.getClickAction().getUrl());
            } else if (type == 2) {
                intent.putExtra("uri", msg.getClickAction().getUrl());
                if (msg.getExtra() != null && msg.getExtra().containsKey("activityUrlParams")) {
                    // The cast throws a ClassCastException if the extra value under this key is
                    // not a String.
                    intent.putExtra("activityUrlParams", (String) msg.getExtra().get("activityUrlParams"));
                }
            }
        } else {
            intent.putExtra("type", 0);
        }

        // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and above.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        this.builder = new Notification.Builder(context)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_DEFAULT).setContentTitle(msg.getTitle())
                .setContentText(msg.getContent()).setContentIntent(contentIntent)
                .setStyle(new Notification.BigTextStyle())
                .setAutoCancel(true);

        //for android 8.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without a channel id, Android 8.0 and above does not show the notification.
            String channelId = buildNotificationChannel(context);
            builder.setChannelId(channelId);
        }

        // The image is fetched synchronously in this task. Any failure is only printed, and the
        // notification is still posted without a large icon.
        if (msg.getImage() != null && !msg.getImage().isEmpty()) {
            HttpURLConnection conn = null;
            try {
                String imageUrl = msg.getImage();
                URL url = new URL(imageUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                Bitmap largeIcon = BitmapFactory.decodeStream(is);
                is.close();
                builder.setLargeIcon(largeIcon);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // also closes the stream when the download or decode fails
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        // A small icon is required for the notification to be shown; the app's own launcher icon
        // is used.
        builder.setSmallIcon(context.getApplicationInfo().icon);
        return null;
    }

    @Override
    public void onPostExecute(Object s) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The static counter starts at 11 and grows by one per post, so each notification gets a
        // new id instead of replacing the previous one.
        notificationManager.notify(PushMessageHandler.notificationId++, builder.build());

        IPushTracer.d(PushMessageHandler.tag, IPush4LogHandler.makeBizLog("MqClientCallback", IPush4LogAction.MSG_ARRIVED, "recv a notification msg " + msg.getContent()));

        // Mirrors the pass-through broadcast in PushMessageHandler except for the action and the
        // "normalMsg" type. A null title or content is sent as an empty string.
        Intent broadcast = new Intent();
        broadcast.setAction("com.ixrenix.ipush.NOTI_MESSAGE");
        broadcast.putExtra("msgid", msg.getMsgId());
        broadcast.putExtra("msgType", "normalMsg");
        broadcast.putExtra("mstTitle", msg.getTitle() != null ? msg.getTitle() : "");
        broadcast.putExtra("msgContent", msg.getContent() != null ? msg.getContent() : "");
        if (msg.getExtra() != null) {
            broadcast.putExtra("msgExtra", new Gson().toJson(msg.getExtra()));
        } else {
            broadcast.putExtra("msgExtra", "");
        }
        // Only receivers holding the package-specific IPUSH_RECEIVE permission get this broadcast.
        context.sendBroadcast(broadcast, context.getPackageName() + ".ipush.permission.IPUSH_RECEIVE");
    }

    /**
     * Sums hour, minute, second and millisecond, then adds a random int over the whole int range,
     * so two messages share a code only by a one in 2^32 chance.
     */
    private int makeRequestCode() {
        Calendar calendar = Calendar.getInstance();
        int requestCode = calendar.get(Calendar.HOUR_OF_DAY)
                + calendar.get(Calendar.MILLISECOND) + calendar.get(Calendar.MINUTE)
                + calendar.get(Calendar.SECOND);
        // Example: at 10:30:15.500 the sum is 10+500+30+15 = 555, and the random int is added to
        // it. Overflow simply wraps around.
        requestCode += PushMessageHandler.random.nextInt();
        return requestCode;
    }

    /**
     * The channel id is the package name, so every call targets the same channel. Re-creating an
     * existing channel does not reset its importance or the settings the user changed.
     */
    private String buildNotificationChannel(Context context) {
        String channelIdUniq = context.getPackageName();
        String channelIdShow = "IPushCustomMsg";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(channelIdUniq, channelIdShow, importance);
            channel.setLightColor(Color.BLUE);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channel.getId();
        }

        // Only reached below Android 8.0, and doInBackground calls this only at 8.0 and above.
        return null;
    }
}
