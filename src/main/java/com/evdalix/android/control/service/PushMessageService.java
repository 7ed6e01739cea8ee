package com.evdalix.android.control.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.evdalix.android.control.javabean.PushMessage;
import com.evdalix.android.control.xmlparser.PushMessageParserUtil;
import com.ibm.mqtt.IMqttClient;
import com.ibm.mqtt.MqttClient;
import com.ibm.mqtt.MqttException;
import com.ibm.mqtt.MqttNotConnectedException;
import com.ibm.mqtt.MqttPersistenceException;
import com.ibm.mqtt.MqttSimpleCallback;

import java.util.HashMap;

/**
 * 
 * @ClassName: PushMessageService
 * @PackageName: com.evdalix.android.control.service
 * @Description:推送消息的后台服务,主要分为如下功能模块: 1.建立用于推送的MQTT连接; 2.订阅服务器发布的消息;
 * 3.心跳检测,保持推送的连续性; 4.反馈推送到的消息; 5.网络断开重新连接或自动重连;
 */
public abstract class PushMessageService extends Service{

	//客户端ID
		private static String MQTT_CLIENT_ID = "HNAGroupPush";
		private static String ACTION_START = "HNAGroupPush.START";
		private static String ACTION_STOP = "HNAGroupPush.STOP";
		private static String ACTION_KEEPALIVE = "HNAGroupPush.KEEP_ALIVE";
		private static String ACTION_RECONNECT = "HNAGroupPush.RECONNECT";
		
		public static final String[] INSTRUCTION_ARRAY = new String[]{"mdmcmd","pushmsg"};
		public static final String[] MDM_INSTRUCTION_ARRAY = new String[]{"InstallApp","EraseApp","QueryDeviceInfo","QueryAppList",
																		"QueryLocation","EraseAppCache","EraseDevice","DeviceLock",
																		"ResetPassCode","ForcesQuitApp"};
	public static final String TAG = "MQTT";
	private static long mStartTime;

	
	public static final String PREF_HOST = "PREF_HOST";
	public static final String PREF_POST_NUM = "PREF_POST_NUM";
	public static final String PREF_DEVICE_ID = "deviceID";
	public static final String PREF_STARTED = "isStarted";
	public static final String PREF_RETRY = "retryInterval";
	public static final String PREF_TOPIC_ID = "topicID";

	private ConnectivityManager mConnMan;
	private boolean mStarted;
	private SharedPreferences mPrefs;
	// The registered connectivity listener, kept so it can be unregistered
	private ConnectivityChangedReceiver mConnectivityReceiver;

	public static void actionStart(Context context, Class<? extends PushMessageService> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(ACTION_START);
		context.startService(intent);
		Log.i(TAG, "启动服务(actionStart)");
	}

	public static void actionStop(Context context, Class<? extends PushMessageService> cls) {
		Intent intent = new Intent(context, cls);
		intent.setAction(ACTION_STOP);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.startService(intent);
		Log.i(TAG, "关闭服务(actionStop)");
	}

	public static void actionPing(Context context, Class<? extends PushMessageService> cls) {
		Intent intent = new Intent(context, cls);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setAction(ACTION_KEEPALIVE);
		context.startService(intent);
		Log.i(TAG, "保持连接(actionPing)");
	}

	public static Handler mUIHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				HashMap<String, Object> resultMap = (HashMap<String, Object>) msg.obj;
				final Context context = (Context)resultMap.get("context");
				final PushMessage pushMessage = (PushMessage)resultMap.get("pushMessage");
				final IMqttClient mqttClient=(IMqttClient)resultMap.get("mqttClient");
				new Thread(new Runnable(){

					@Override
					public void run() {
						messagesFeedback(context, pushMessage, mqttClient);
					}
					
				}).start();
			}
		}
		
	};
	public abstract void messagesArrived(Context context, String message,PushMessage pushMessage);
	

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before any thread starts: a failed connect in onStartCommand's thread reads it
		mConnMan = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		new  Thread(new Runnable() {
			@Override
			public void run() {
				Log.i(TAG, "启动服务(onCreate)");
				mStartTime = System.currentTimeMillis();
				// Get an instance of preferences; the connectivity manager is set above
				mPrefs = getSharedPreferences(getPackageName() + "PRE_DEVICE", MODE_PRIVATE);
				/*
				 * If our process was reaped by the system for any reason we need to
				 * restore our state with merely a call to onCreate. We record the
				 * last "started" value and restore it here if necessary.
				 */
				handleCrashedService();
			}
		}).start();
	}

	// Reschedule the reconnect timer if the service is spontaneously killed by
	// the OS
	private void handleCrashedService() {
		if (wasStarted() == true) {
			Log.i(TAG, "处理冲突服务...(handleCrashedService)");
			// Shut down anything still running, just to be safe
			stopKeepAlives();
			start();
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "销毁服务 (服务启动状态 =" + mStarted + ")");
		if (mStarted == true) {
			stop();
		}
	}
	/**
	 * 根据传过去的参数,启动对应的服务 1-> 关闭服务并且停止自身 2-> 启动服务 3-> 保持连接
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		if (intent != null) {
			Log.i(TAG, "启动服务  intent=" + (intent) + "  (onStartCommand)");
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (intent.getAction().equals(ACTION_STOP) == true) {
						stop();
						stopSelf();
					}else if (intent.getAction().equals(ACTION_START) == true) {
						// Remember the broker host and port; an intent without them keeps the saved ones
						mPrefs = getSharedPreferences(getPackageName() + "PRE_DEVICE", MODE_PRIVATE);
						mPrefs.edit().putString(PREF_HOST,intent.hasExtra("MQTT_HOST") ? intent.getStringExtra("MQTT_HOST") : mPrefs.getString(PREF_HOST, "")).commit();
						mPrefs.edit().putInt(PREF_POST_NUM,intent.getIntExtra("MQTT_PORT_NUM",mPrefs.getInt(PREF_POST_NUM, 0))).commit();
						start();
					}else if (intent.getAction().equals(ACTION_KEEPALIVE) == true) {
						keepAlive();
					}else if (intent.getAction().equals(ACTION_RECONNECT) == true) {
						if (isNetworkAvailable()) {
							reconnectIfNecessary();
						}
					}
				}
			}).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private boolean wasStarted() {
		return mPrefs.getBoolean(PREF_STARTED, false);
	}

	private void setStarted(boolean started) {
		mPrefs.edit().putBoolean(PREF_STARTED, started).commit();
		mStarted = started;
	}

	private synchronized void start() {
		Log.i(TAG, "启动服务...(start)");
		// Do nothing, if the service is already running.
		if (mStarted == true) {
			Log.i(TAG, "连接已被激活，无需重新连接");
			return;
		}
		// Establish an MQTT connection
		connect();
		// Register a connectivity listener
		mConnectivityReceiver = new ConnectivityChangedReceiver();
		registerReceiver(mConnectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
	}

	private synchronized void stop() {
		// Do nothing, if the service is not running.
		if (mStarted == false) {
			Log.i(TAG, "Attempt to stop connection not active.");
			return;
		}
		// Save stopped state in the preferences
		setStarted(false);
		// Remove the connectivity receiver
		if (mConnectivityReceiver != null) {
			unregisterReceiver(mConnectivityReceiver);
			mConnectivityReceiver = null;
		}
		// Any existing reconnect timers should be removed, since we explicitly stopping the service.
		cancelReconnect();
		// Destroy the MQTT connection if there is one
		if (mConnection != null) {
			mConnection.disconnect();
			mConnection = null;
		}
	}

	private synchronized void connect() {
		Log.i(TAG, "连接...(connect)");
		final String deviceID = PushMessageConfiguration.getDeviceID(this);
		// Create connection spec
		try {
			mConnection = new MQTTConnection(this,mPrefs.getString(PREF_HOST, ""), deviceID);
		} catch (MqttException e) {
			Log.i(TAG, "连接错误: Cause = " + e.getCause() + "\n" +
					 "Message = " + (e.getMessage() != null ? e.getMessage(): "NULL"));
			if (isNetworkAvailable()) {
				scheduleReconnect(mStartTime);
			}
		}
		// Save our connection state in the preferences
		setStarted(true);
	}
	
	/**
	 * 定时发送心跳,失败时断开连接
	 */
	private synchronized void keepAlive() {
		try {
			// Send a keep alive, if there is a connection.
			if (mStarted == true && mConnection != null) {
				mConnection.sendKeepAlive();
			}
		} catch (MqttException e) {
			Log.i(TAG, "MQTT连接异常: " + (e.getMessage() != null ? e.getMessage(): "NULL") + "   (keepAlive)");
			// Destroy the connection.
			mConnection.disconnect();
			mConnection = null;
			cancelReconnect();
			e.printStackTrace();
		}
	}

	// Schedule application level keep-alives using the AlarmManager
	private void startKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, getClass());
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		final long timeInterval = PushMessageConfiguration.KEEP_ALIVE_INTERVAL;
		alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+ timeInterval,timeInterval, pi);

	}

	// Remove the scheduled keep-alives
	private void stopKeepAlives() {
		Intent i = new Intent();
		i.setClass(this, getClass());
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(ACTION_KEEPALIVE);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}

	public void scheduleReconnect(long startTime) {
		// While retries come quickly, grow the interval fourfold up to the maximum
		long interval = mPrefs.getLong(PREF_RETRY, PushMessageConfiguration.INITIAL_RETRY_INTERVAL);
		long now = System.currentTimeMillis();
		long elapsed = now - startTime;
		if (elapsed < interval) {
			interval = Math.min(interval * 4, PushMessageConfiguration.MAXIMUM_RETRY_INTERVAL);
		} else {
			interval = PushMessageConfiguration.INITIAL_RETRY_INTERVAL;
		}
		Log.i(TAG, "在" + (interval / 1000) + "秒后重新安排连接");
		// Save the new interval
		mPrefs.edit().putLong(PREF_RETRY, interval).commit();
		// Schedule a reconnect using the alarm manager.
		Intent i = new Intent();
		i.setClass(this, getClass());
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.set(AlarmManager.RTC_WAKEUP, now + interval, pi);
	}
	public void cancelReconnect() {
		Log.i(TAG, "取消计划连接...(cancelReconnect)");
		Intent i = new Intent();
		i.setClass(this, getClass());
		i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		i.setAction(ACTION_RECONNECT);
		PendingIntent pi = PendingIntent.getService(this, 0, i, 0);
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}
	private synchronized void reconnectIfNecessary() {
		if (mStarted == true && mConnection == null) {
			Log.i(TAG, "重新连接...");
			connect();
		}
	}

	// Check if we are online
	private boolean isNetworkAvailable() {
		NetworkInfo info = mConnMan.getActiveNetworkInfo();
		if (info == null) {
			Log.i(TAG, "---->>>>网络不通");
			return false;
		}
		Log.i(TAG, "---->>>>网络通");
		return info.isConnected();
	}

	// This inner class is a receiver which listens for changes in
	// connectivity
	// and tells the MQTT connection to take whatever action is necessary.
	class ConnectivityChangedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					boolean hasConnectivity = info != null && info.isConnected();
					// Read once: connectionLost may null the field meanwhile
					MQTTConnection connection = mConnection;
					Log.i(TAG, "连接发生改变,连接状态=  " + (hasConnectivity ? "成功" : "失败"));
					if (hasConnectivity) {
						reconnectIfNecessary();
					} else if (connection != null) {
						// if there no connectivity, make sure MQTT connection is
						// destroyed
						
						connection.disconnect();
						cancelReconnect();
						mConnection = null;
						/**
						 * 网络无连接, 直接重新安排一次重连接
						 */
						connect();
					}
				}
			}).start();
		}
	}

	/**
	 * 推送消息反馈
	 * @param context
	 * @param pushMessage
	 * @param mqttClient
	 */
	static void messagesFeedback(Context context,PushMessage pushMessage,IMqttClient mqttClient){
		String msg = pushMessage.getMsgUUID();
		String type = pushMessage.getMsgType();
		Log.i(TAG, "mdmType = "+ pushMessage.getMsgContent());
		try {
			if(type.equals(INSTRUCTION_ARRAY[0])){//mdm设备指令
				//mdm设备指令不在此反馈
			}else if(type.equals(INSTRUCTION_ARRAY[1])){//推送指令
				//推送反馈消息  ->  UUID msgID  --
				mqttClient.publish(PushMessageConfiguration.TOPIC_PUSH_MSG,
						(PushMessageConfiguration.KEY_PUSH_BACK+msg).getBytes(), 
						PushMessageConfiguration.QOS_VALUES[0], false);
				Log.i(TAG, "普通推送消息反馈成功");
			}
		}catch(MqttNotConnectedException e){
			e.printStackTrace();
			Log.i(TAG, "反馈异常1(MqttNotConnectedException) = "+e.toString());
		} catch (MqttPersistenceException e) {
			e.printStackTrace();
			Log.i(TAG, "反馈异常2(MqttPersistenceException) = "+e.toString());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			Log.i(TAG, "反馈异常3(IllegalArgumentException) = "+e.toString());
		} catch (MqttException e) {
			e.printStackTrace();
			Log.i(TAG, "反馈异常4(MqttException) = "+e.toString());
		}
	}


	private MQTTConnection mConnection;

	// This inner class is a wrapper on top of MQTT client.
	private class MQTTConnection implements MqttSimpleCallback {
		IMqttClient mqttClient = null;
		Context context;
		public MQTTConnection(Context context,String brokerHostName,String deviceID) throws MqttException {		
			Log.i(TAG,"brokerHostName = "+brokerHostName);
			 // Create connection spec
			this.context = context;
			mqttClient = MqttClient.createMqttClient("tcp://"+brokerHostName+ "@" + mPrefs.getInt(PREF_POST_NUM, 0),PushMessageConfiguration.MQTT_PERSISTENCE);
			// connect to broker
			String clientID = PushMessageConfiguration.getDeviceID(PushMessageService.this);
			Log.i(TAG, "clientID = "+clientID);
			mqttClient.connect(clientID,
					PushMessageConfiguration.MQTT_CLEAN_START,
					PushMessageConfiguration.MQTT_KEEP_ALIVE);
			// register this client app has being able to receive messages
			mqttClient.registerSimpleHandler(this);
			// Subscribe to the topic formed from the topic id and the package name
			final String topicName = PushMessageConfiguration.getTopicID(context)+"_"+context.getPackageName();
			Log.i(TAG, "topicID = "+topicName);
			subscribeToTopic(topicName);
			try {
				mqttClient.publish(PushMessageConfiguration.TOPIC_PUSH_MSG, 
						(PushMessageConfiguration.KEY_PUSH_START+PushMessageConfiguration.getTopicID(context)).getBytes(), 
						PushMessageConfiguration.QOS_VALUES[0], false);
				
				mqttClient.publish(PushMessageConfiguration.TOPIC_PUSH_MDM,
						(PushMessageConfiguration.KEY_MDM_START+PushMessageConfiguration.getTopicID(context)).getBytes(),
						PushMessageConfiguration.QOS_VALUES[0], false);
				
				Log.i(TAG, "推送链接反馈成功");
			}catch(MqttNotConnectedException e){
				e.printStackTrace();
				Log.i(TAG, "反馈异常1(MqttNotConnectedException) = "+e.toString());
			} catch (MqttPersistenceException e) {
				e.printStackTrace();
				Log.i(TAG, "反馈异常2(MqttPersistenceException) = "+e.toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				Log.i(TAG, "反馈异常3(IllegalArgumentException) = "+e.toString());
			} catch (MqttException e) {
				e.printStackTrace();
				Log.i(TAG, "反馈异常4(MqttException) = "+e.toString());
			}
			Log.i(TAG, "MQTT连接激活,"+"服务地址 :"+ brokerHostName+"  topic = "+topicName);
			mStartTime = System.currentTimeMillis();
			// Start a keep-alive thread using the Alarm Service
			startKeepAlives();			// 定时查询连接情况
		}

		public void disconnect() {
			try {
				stopKeepAlives();
				mqttClient.disconnect();
			} catch (MqttPersistenceException e) {
				Log.i(TAG,"MQTT连接异常："+ (e.getMessage() != null ? e.getMessage(): " NULL") + "  (disconnect)");
			}
		}
		private void subscribeToTopic(String topicName) throws MqttException {		
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				// quick sanity check - don't try and subscribe if we don't have
				//  a connection	
				Log.i(TAG, "Connection errorNo connection");														
			} 
			else {								
				String[] topics = { topicName };
				mqttClient.subscribe(topics, PushMessageConfiguration.MQTT_QUALITIES_OF_SERVICE);
			}
		}
		private void publishToTopic(String topicName, String message) throws MqttException {		
			if ((mqttClient == null) || (mqttClient.isConnected() == false)) {
				// quick sanity check - don't try and publish if we don't have
				//  a connection				
				Log.i(TAG, "MQTT连接对象不存在");
			} 
			else {						
				mqttClient.publish(topicName, 
						message.getBytes(),
						PushMessageConfiguration.MQTT_QUALITY_OF_SERVICE, 
						PushMessageConfiguration.MQTT_RETAINED_PUBLISH);
			}
		}
		@Override
		public void connectionLost() throws Exception {
			Log.i(TAG, "****>>>MQTT连接丢失...");
			// stop the keep alives
			stopKeepAlives();
			// null itself, under the lock keepAlive holds while it uses the connection
			synchronized (PushMessageService.this) {
				mConnection = null;
			}
			//判断网络连接状况
			boolean networkOnLine = isNetworkAvailable();
			Log.i(TAG, "网络连接状态："+networkOnLine);
			if (networkOnLine) {
				reconnectIfNecessary();
			}
		}
		@Override
		public void publishArrived(String topicName, byte[] payload, int qos, boolean retained) {
			String messageTransferFromXML = new String(payload);
			Log.i(TAG, "---------->>收到推送: "+messageTransferFromXML);
			final PushMessage pushMessage = PushMessageParserUtil.parserPushMessage(messageTransferFromXML);
			
			HashMap<String, Object> resultMap = new HashMap<String, Object>();
			
			Message msg = new Message();
			msg.what = 1;
			resultMap.put("context", context.getApplicationContext());
			resultMap.put("pushMessage", pushMessage);
			resultMap.put("mqttClient", mqttClient);
			msg.obj = resultMap;
			mUIHandler.sendMessage(msg);
			
			messagesArrived(context, messageTransferFromXML, pushMessage);
		}
		/**
		 * 发送心跳以保持MQTT连接
		 * @throws MqttException
		 */
		public void sendKeepAlive() throws MqttException {
			Log.i(TAG, "反馈链接回执(sendKeepAlive)");
			publishToTopic(MQTT_CLIENT_ID + "/keepalive",mPrefs.getString(PREF_DEVICE_ID, ""));
		}
	}

}
