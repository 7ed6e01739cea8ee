/*
 * Holds the MQTT settings of the push service: feedback topics and their message prefixes, quality
 * of service, keep-alive and retry timing. It also hands out two ids kept in a private preferences
 * file named after the package plus "PRE_DEVICE". Each id is made once from MQTTUtil's device UUID
 * and reused on every later call.
 */
package com.evdalix.android.control.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.ibm.mqtt.MqttPersistence;

/**
 * 推送服务的配置: 反馈主题与前缀, 服务质量, 心跳与重连间隔, 设备ID与订阅主题ID。
 */
public class PushMessageConfiguration {

	/** 普通推送的反馈主题 */
	public static final String TOPIC_PUSH_MSG = "HNAGroupPush/pushmsg";
	/** mdm指令的反馈主题 */
	public static final String TOPIC_PUSH_MDM = "HNAGroupPush/mdmcmd";
	/** 连接后的启动反馈前缀, 后接主题ID */
	public static final String KEY_PUSH_START = "PushStart:";
	public static final String KEY_MDM_START = "MdmStart:";
	/** 消息到达的反馈前缀, 后接消息UUID */
	public static final String KEY_PUSH_BACK = "PushBack:";

	public static final int[] QOS_VALUES = {0, 1, 2};
	/** 订阅推送主题的服务质量 */
	public static final int[] MQTT_QUALITIES_OF_SERVICE = {1};
	public static final int MQTT_QUALITY_OF_SERVICE = 0;
	public static final boolean MQTT_RETAINED_PUBLISH = false;
	public static final boolean MQTT_CLEAN_START = true;
	/** MQTT心跳(秒) */
	public static final short MQTT_KEEP_ALIVE = 60 * 15;
	/** 内存中保存未完成的消息 */
	public static final MqttPersistence MQTT_PERSISTENCE = null;

	/** 应用层心跳间隔(毫秒) */
	public static final long KEEP_ALIVE_INTERVAL = 1000 * 60 * 28;
	/** 重连间隔(毫秒), 从初始值起每次乘4直至最大值 */
	public static final long INITIAL_RETRY_INTERVAL = 1000 * 10;
	/**
	 * Retry trace: 10 s, 40 s, 160 s, 640 s, then 2560 s exceeds 1,800,000 ms and is capped at 30
	 * min.
	 */
	public static final long MAXIMUM_RETRY_INTERVAL = 1000 * 60 * 30;

	/**
	 * 客户端ID: 设备ID, 存入服务的偏好(心跳内容即取自此处)
	 */
	public static String getDeviceID(Context context) {
		return getStoredID(context, PushMessageService.PREF_DEVICE_ID);
	}

	/**
	 * 订阅主题ID: 设备ID, 与包名拼成设备的推送主题
	 */
	public static String getTopicID(Context context) {
		return getStoredID(context, PushMessageService.PREF_TOPIC_ID);
	}

	private static String getStoredID(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "PRE_DEVICE", Context.MODE_PRIVATE);
		String id = prefs.getString(key, null);
		// Only the first call for a key creates an id, so later calls and restarts return the
		// stored value.
		if (id == null) {
			id = new MQTTUtil(context).getDeviceUuid();
			// commit writes synchronously before returning, so the id is on disk before it is
			// used.
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}
