/*
 * Turns push broadcasts into system notifications. For the message-received action it decodes the
 * UTF-8 payload and acknowledges it to the push service when the id is positive. It then unwraps
 * three nested layers of JSON to get the display text and the URI's id and gid. Those become
 * extras on an intent for FacadeActivity, wrapped in a one-shot PendingIntent, and the user's
 * sound and vibration settings pick the notification defaults and, on API 26 and later, the
 * channel. After posting, LoginHandler is asked to fetch message data, and every other action is
 * received and ignored.
 */
package com.brisavan.dove;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.selnotro.chameleon.activity.FacadeActivity;
import com.melrefen.dove.R;
import com.melrefen.dove.android.handler.LoginHandler;
import com.mpush.api.Constants;
import com.brisavan.base.MPush;

import org.json.JSONException;
import org.json.JSONObject;

public class DoveMsgReceiver extends BroadcastReceiver {

    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Only this action does any work; the other actions listed below fall through to empty
        // branches.
        if ("com.brisavan.MESSAGE_RECEIVED".equals(intent.getAction())) {

            byte[] message = intent.getByteArrayExtra("push_message");
            //消息ID如果大于0就需要客户端回调服务器进行ack确认
            int messageId = intent.getIntExtra("push_message_id", 0);
            String messageString = new String(message, Constants.UTF_8);
            // The ack is sent before any parsing, so the server is acknowledged even when the
            // message is empty or later dropped as malformed.
            if (messageId > 0) {
                MPush.I.ack(messageId);
            }

            if (TextUtils.isEmpty(messageString)) {
                return;
            }

            try {
                // The outer object's "content" is itself a JSON string; optString gives "" when
                // the key is absent, and parsing "" throws JSONException, which drops the message.
                JSONObject jsonObject = new JSONObject(messageString);
                JSONObject contentObj = new JSONObject(jsonObject.optString("content"));
                String content = contentObj.optString("content");
                // For example, "msg_42" becomes 42. It serves as both the PendingIntent request
                // code and the notification id, so a repeated msgId replaces the earlier
                // notification. A non-numeric id throws NumberFormatException, which drops the
                // message as malformed JSON does.
                int msgId = Integer.parseInt(jsonObject.optString("msgId").replace("msg_", ""));

                //业务逻辑
                Intent notificationIntent = new Intent();
                notificationIntent.setClass(context, FacadeActivity.class);

                // The fixed text prefix is stripped so that what remains parses as the third JSON
                // layer, which holds the final "content" and a "URI" string.
                content = content.replace("MPush开源推送，", "");
                JSONObject json = new JSONObject(content);
                // getString, unlike the optString calls above, throws JSONException when the key
                // is missing.
                content = json.getString("content");
                //处理数据
                JSONObject uri = new JSONObject(json.getString("URI"));
                notificationIntent.putExtra("notificationContent", content);
                // Both extras come from the URI object, "id" as messageId and "gid" as extend; a
                // missing key throws and no notification is posted.
                notificationIntent.putExtra("messageId", uri.getString("id"));
                notificationIntent.putExtra("extend", uri.getString("gid"));

                //公告跳转
                notificationIntent.putExtra("goToNotificationPage", true);

                // Using msgId as the request code keeps the PendingIntents of different messages
                // apart, and FLAG_ONE_SHOT lets each one be sent only once.
                PendingIntent mainIntent = PendingIntent.getActivity(context, msgId, notificationIntent, PendingIntent.FLAG_ONE_SHOT);
                SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);

                // Any stored value other than "on" counts as off; a missing key counts as on.
                boolean soundOn = preferences.getString("soundOn", "on").equals("on");
                boolean vibrateOn = preferences.getString("vibrateOn", "on").equals("on");
                // For example, sound on and vibration off gives DEFAULT_LIGHTS | DEFAULT_SOUND.
                int defaults = Notification.DEFAULT_LIGHTS | (soundOn ? Notification.DEFAULT_SOUND : 0)
                        | (vibrateOn ? Notification.DEFAULT_VIBRATE : 0);

                //通知管理器
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                Notification notification = null;
                // API 26 and later require a channel, whose sound and vibration replace the
                // defaults and stay as first created; so each setting has a channel of its own.
                // Creating one with an existing id on every message is permitted and keeps the channel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // For example, sound off with vibration on gives "default_silent", and both
                    // off gives "default_silent_novibrate", so there are four possible channels.
                    String channelid = "default" + (soundOn ? "" : "_silent") + (vibrateOn ? "" : "_novibrate");
                    String channelname = "默认通知";
                    // On API 26 and later the channel's importance, not setPriority, decides how
                    // prominently the notification shows.
                    NotificationChannel notificationChannel = new NotificationChannel(channelid, channelname, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.enableVibration(vibrateOn);
                    if (!soundOn) {
                        // A null sound makes the channel silent; leaving it unset keeps the
                        // default notification sound.
                        notificationChannel.setSound(null, null);
                    }
                    manager.createNotificationChannel(notificationChannel);
                    notification = new Notification.Builder(context,channelid)
                            .setAutoCancel(true)
                            //设置提示的小图标
                            .setSmallIcon(R.drawable.appicon)
                            //跳转页面(PendingIntent)
                            .setContentIntent(mainIntent)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("新移动运行网")
                            .setContentText(content)
                            .setNumber(1)
                            .setPriority(Notification.PRIORITY_MAX)
                            //设置是否提示声音
                            .setDefaults(defaults).build();
                } else {
                    // Before API 26 there are no channels, so setDefaults and setPriority alone
                    // decide sound, vibration, lights and prominence.
                    notification = new NotificationCompat.Builder(context)
                            .setAutoCancel(true)
                            //设置提示的小图标
                            .setSmallIcon(R.drawable.appicon)
                            //跳转页面(PendingIntent)
                            .setContentIntent(mainIntent)
                            .setWhen(System.currentTimeMillis())
                            .setContentTitle("新移动运行网")
                            .setContentText(content)
                            .setNumber(1)
                            .setPriority(Notification.PRIORITY_MAX)
                            //设置是否提示声音
                            .setDefaults(defaults).build();
                }
                //把通知提示出来
                manager.notify(msgId, notification);
                // Reached only after the notification is posted; the empty-payload return and the
                // exception paths both skip it.
                LoginHandler.getInstance().obtainMessageData();
            } catch (JSONException | NumberFormatException e) {
                // Malformed JSON or msgId is printed and the message is dropped.
                e.printStackTrace();
            }
        } else if ("com.brisavan.NOTIFICATION_OPENED".equals(intent.getAction())) {

        } else if ("com.brisavan.KICK_USER".equals(intent.getAction())) {

        } else if ("com.brisavan.BIND_USER".equals(intent.getAction())) {

        } else if ("com.brisavan.UNBIND_USER".equals(intent.getAction())) {

        } else if ("com.brisavan.CONNECTIVITY_CHANGE".equals(intent.getAction())) {

        } else if ("com.brisavan.HANDSHAKE_OK".equals(intent.getAction())) {

        }
    }

}
