package com.ixrenix.ipush.mq;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

import org.eclipse.paho.mqttv5.client.IMqttToken;
import org.eclipse.paho.mqttv5.client.MqttActionListener;
import org.eclipse.paho.mqttv5.client.MqttAsyncClient;
import org.eclipse.paho.mqttv5.client.MqttPingSender;
import org.eclipse.paho.mqttv5.client.internal.ClientComms;

/**
 * Default ping sender implementation on Android. It is based on AlarmManager.
 *
 * <p>This class implements the {@link MqttPingSender} interface allowing applications to send
 * ping packet to server every keep alive interval. The application has to hold {@link
 * android.Manifest.permission#WAKE_LOCK} permission in order to use this class.
 */
public class AlarmPingSender implements MqttPingSender {
	public ClientComms client;
	public IPushMqService service;

	// true while the alarm receiver is registered
	public volatile boolean hasStarted = false;
	public PendingIntent pendingIntent;
	public BroadcastReceiver alarmReceiver;

	public class AlarmReceiver extends BroadcastReceiver {

		/**
		 * Built once, when the receiver is created, from client, which must already be
		 * set before an AlarmReceiver is made.
		 */
		public final String wakeLockTag = "IPushMqService.wakeLock.action."
				+ ((MqttAsyncClient) client.getClient()).getClientId();

		@SuppressLint("Wakelock")
		@Override
		public void onReceive(Context context, Intent intent) {
			// According to the docs, "Alarm Manager holds a CPU wake lock as
			// long as the alarm receiver's onReceive() method is executing.
			// This guarantees that the phone will not sleep until you have
			// finished handling the broadcast.", but this class still get
			// a wake lock to wait for ping finished.

			PowerManager pm = (PowerManager) service.getSystemService(IPushMqService.POWER_SERVICE);
			// one lock per alarm, so each ping's callback releases its own lock
			PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag);
			// The timeout of CHECK_CHANNEL_WAIT_DURATION (600000 ms, ten minutes) lets the lock
			// drop by itself if neither listener callback ever runs.
			wakeLock.acquire(MqConnector.CHECK_CHANNEL_WAIT_DURATION);

			// assign new callback to token to execute code after PingResp
			// comes back
			// If the ping has timeout, still need to release the wake lock
			MqttActionListener listener = new MqttActionListener() {
				@Override
				public void onSuccess(IMqttToken asyncActionToken) {
					// Success and failure both release the lock that was taken in onReceive.
					wakeLock.release();
				}

				@Override
				public void onFailure(IMqttToken asyncActionToken, Throwable exception) {

					IPushTracer.d(
							"IPushAlarmPingSender",
							IPush4LogHandler.makeServiceLog("IPushAlarmPingSender", IPush4LogAction.COMMON,
									"Check for activity Failed. Release lock(" + wakeLockTag + "):"
											+ exception.getMessage()));

					wakeLock.release();
				}
			};

			// checkForActivity hands any failure to the client's own error handling and then
			// returns null.
			Object token = client.checkForActivity(listener);

			// A null token means no ping went out (none due, or the check failed). The lock is
			// released here rather than held until the timeout. isHeld() is checked because
			// releasing a lock that is no longer held throws.
			if (token == null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}

	public AlarmPingSender(IPushMqService service) {
		if (service == null) {
			throw new IllegalArgumentException("Neither service nor client can be null.");
		}
		this.service = service;
	}

	@Override
	public void init(ClientComms clientComms) {
		this.client = clientComms;
		// Must come after client is assigned, because AlarmReceiver's wakeLockTag initializer
		// reads client.
		this.alarmReceiver = new AlarmReceiver();
	}

	@Override
	public void start() {
		String action = "IPushMqService.pingSender."
				+ client.getClient().getClientId();
		IPushTracer.d("IPushAlarmPingSender",
				IPush4LogHandler.makeServiceLog("IPushAlarmPingSender", IPush4LogAction.COMMON, "Register alarmreceiver to MqttService " + action));
		try {
			// A registration failure is ignored. The alarm is still scheduled and hasStarted still
			// becomes true. From API 33 a runtime receiver must say whether it is exported; the
			// alarm's PendingIntent comes from this app, so it is not.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				service.getApplicationContext().registerReceiver(alarmReceiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
			} else {
				service.getApplicationContext().registerReceiver(alarmReceiver, new IntentFilter(action));
			}
		} catch (Exception e) {
			// registration failures are ignored
		}

		// FLAG_IMMUTABLE exists from API 23 and is required for PendingIntents on newer releases.
		// Request code 0 with the same action returns the same intent, so the cancel in the stop
		// method matches it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(action),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		} else {
			pendingIntent = PendingIntent.getBroadcast(service, 0, new Intent(action),
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		// Schedule a new ping event with ping interval
		schedule(client.getKeepAlive());
		hasStarted = true;
	}

	@Override
	public void stop() {
		// Stopping does nothing unless the start method ran, so repeated stops are harmless.
		if (hasStarted) {
			IPushTracer.d("IPushAlarmPingSender",
					IPush4LogHandler.makeServiceLog("IPushAlarmPingSender", IPush4LogAction.COMMON,
							"Unregister alarmreceiver to MqttService"
									+ client.getClient().getClientId()));
			try {
				service.getApplicationContext().unregisterReceiver(alarmReceiver);
			} catch (IllegalArgumentException e) {
				// receiver was not registered
			}

			// Null when the start method never reached the PendingIntent creation.
			if (pendingIntent != null) {
				AlarmManager alarmManager = (AlarmManager) service.getSystemService(IPushMqService.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
			}
			hasStarted = false;
		}

	}

	@Override
	public void schedule(long delayInMilliseconds) {
		// This is wall-clock time for RTC_WAKEUP. For example, a delay of 60000 at time t fires at
		// t + 60000 and wakes the device.
		long triggerTime = System.currentTimeMillis() + delayInMilliseconds;

		AlarmManager alarmManager = (AlarmManager) service.getSystemService(IPushMqService.ALARM_SERVICE);
		// setExactAndAllowWhileIdle still fires in Doze. From KitKat, plain set() may be batched,
		// so setExact is used there. Before KitKat, set() is already exact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
		}
	}

}
