/*
 * Turns pushed XML messages into system notifications. messagesArrived parses the message into an
 * MdmMessagePO, reads its uri as JSON for "gid" and "id", and hands them to showNotification,
 * which puts them on an Intent for FacadeActivity. notify builds the PendingIntent, picks sound
 * and vibration from the "setting" preferences, and on Android O and later creates a matching
 * channel before posting. The two static counters are shared by all callers, including the static
 * showNotification used from outside.
 */
package com.melrefen.dove.android.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import com.evdalix.android.control.javabean.PushMessage;
import com.evdalix.android.control.service.PushMessageService;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.melrefen.dove.R;
import com.melrefen.dove.android.parser.xml.MdmMessageParser;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.MdmMessagePO;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DovePushMessageService extends PushMessageService {
	
	private static final String TAG = "DovePushMessageService";
	
    /**
     * Each call to notify takes the next value of both counters, so earlier notifications are not
     * replaced and each PendingIntent keeps its own extras.
     */
    private static int pendingIntentIndex;
    private static int notificationIndex;
    /**
     * Set by messagesArrived; the instance showNotification relies on it, so it is only called
     * after that assignment.
     */
    private Context mContext;

	@Override
	public void messagesArrived(Context context, String message, PushMessage pushMessage) {
		LogUtil.v(TAG, "pushMessage>>"+ message);
		mContext = context;
		MdmMessageParser mdmMessageParser = new MdmMessageParser();
		// Parse failures are only printed; the PO is read anyway, and a null PO means no
		// notification.
		try {
			mdmMessageParser.parser(message);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		MdmMessagePO po = mdmMessageParser.getMdmMessagePO();
		if(po!=null){
			String uri = po.getUri();
			// Any JSON value other than an object, no uri or text that is not JSON falls back to a
			// notification without gid or id.
			JsonElement uriJson = JsonNull.INSTANCE;
			try {
				if (uri != null) uriJson = new JsonParser().parse(uri);
			} catch (JsonParseException e) {
				e.printStackTrace();
			}
			// For a uri of {"gid":"g1","id":42} the extras become "g1" and "42", since
			// getStringFromJson renders numbers as text.
			if(uriJson.isJsonObject()){
				String gid = BasePO.getStringFromJson(uriJson, "gid");
				String idStr = BasePO.getStringFromJson(uriJson, "id");
				showNotification(po.getMsgContent(),gid,idStr);
			}else{
				showNotification(po.getMsgContent(),null,null);
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			super.onDestroy();
		} catch (Exception e) {
			// Failures while the service shuts down are logged, not rethrown.
			Log.d("DovePushMessageService onDestroy",e.getMessage());
		}
	}
	
	private void showNotification(String content,String gid,String id){
		Intent intent = new Intent(mContext, FacadeActivity.class);
		intent.putExtra("extend", gid);
		intent.putExtra("messageId", id);
		notify(mContext, content, intent);
	}
	
    public static void showNotification(Context context,String content) {
        notify(context, content, new Intent(context, FacadeActivity.class));
    }

    /**
     * Shows the content; a tap opens the main page on its notification page. Sound and vibration
     * follow the "setting" preferences that MessagePlugin.setDefaultSoundOrVibrate writes.
     */
    private static void notify(Context context, String content, Intent intent) {
        intent.putExtra("goToNotificationPage", true);
        intent.putExtra("notificationContent", content);
        // FLAG_ONE_SHOT lets the PendingIntent be sent once; the counter as request code keeps it
        // apart from earlier ones.
        PendingIntent mainIntent = PendingIntent.getActivity(context, pendingIntentIndex++, intent, PendingIntent.FLAG_ONE_SHOT);
        SharedPreferences preferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Lights are always on; a missing preference counts as "on". With soundOn "off" and
        // vibrateOn unset, defaults are lights plus vibrate and the channel id below is
        // "default_silent".
        int defaults = Notification.DEFAULT_LIGHTS
                | (preferences.getString("soundOn", "on").equals("on") ? Notification.DEFAULT_SOUND : 0)
                | (preferences.getString("vibrateOn", "on").equals("on") ? Notification.DEFAULT_VIBRATE : 0);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's sound and vibration replace the defaults and stay as first created,
            // so each setting has a channel of its own.
            String channelId = "default" + ((defaults & Notification.DEFAULT_SOUND) != 0 ? "" : "_silent")
                    + ((defaults & Notification.DEFAULT_VIBRATE) != 0 ? "" : "_novibrate");
            NotificationChannel channel = new NotificationChannel(channelId, "默认通知", NotificationManager.IMPORTANCE_HIGH);
            channel.enableVibration((defaults & Notification.DEFAULT_VIBRATE) != 0);
            if ((defaults & Notification.DEFAULT_SOUND) == 0) {
                channel.setSound(null, null);
            }
            manager.createNotificationChannel(channel);
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        // On versions before O these defaults take effect; auto-cancel removes the notification
        // once it is tapped.
        manager.notify(notificationIndex++, builder.setAutoCancel(true)
                .setSmallIcon(R.drawable.appicon)
                .setContentIntent(mainIntent)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(content)
                .setDefaults(defaults).build());
    }
}
