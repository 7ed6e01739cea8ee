/*
 * Builds a device identifier by joining the serial number, the telephony device id and the Wi-Fi
 * MAC address, and starts a service through an intent that carries an MQTT host and port. The
 * identifier is cached in a static field the first time an instance is constructed.
 */
package com.evdalix.android.control.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class MQTTUtil {
	protected static String deviceId;
	public MQTTUtil(Context context){
		// deviceId is static, so only the first construction computes it and later instances reuse
		// it.
		if(deviceId==null){
			deviceId=getCombineUniqueDeviceId(context);
		}
	}
	public String getDeviceUuid(){
		return deviceId;
	}
	/**
	 * 获取设备id
	 * @return deviceId
	 */
	public static String getCombineUniqueDeviceId(Context context)
	{
		TelephonyManager tm;
		tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer deviceIdStringBuffer=new StringBuffer();
		// Null when the reflective property read fails.
		String serial = getSerialNumber();
		// Without the phone permission, or from API 29, getDeviceId throws; the device id is then left out
		String deviceId = null;
		try {
			deviceId = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		String macAddress=getLocalMacAddress(context);
		// 已拼入的可用标识个数
		int count;

		// count holds how many identifiers are already in the buffer.
		if (!isEmpty(serial))
		{
			//可用serial
			deviceIdStringBuffer.append(serial);
			count = 1;
		}
		else
		{
			count = 0;
		}

		// A device id of thirteen zeros counts as unusable.
		if(!isEmpty(deviceId)&&!deviceId.equals("0000000000000")){
			//可用DeviceId
			count++;
			deviceIdStringBuffer=appendId(deviceIdStringBuffer,deviceId);
			// Serial plus device id is enough: serial "AB-12" and id "3569" give "ab12_3569" after
			// removing ':' and '-' and lowercasing.
			if(count>=2){
				return deviceIdStringBuffer.toString().replace(":","").replace("-", "").toLowerCase();
			}
		}

		if(!isEmpty(macAddress)){
			//可用mac
			deviceIdStringBuffer=appendId(deviceIdStringBuffer,macAddress);
			// The MAC completes the pair when a serial or device id was appended; with neither,
			// the MAC alone is returned below.
			if(count+1>=2){
				return deviceIdStringBuffer.toString().replace(":","").replace("-", "").toLowerCase();
			}
		}
		// Reached with fewer than two identifiers, giving "" when none was found.
		return deviceIdStringBuffer.toString().replace(":","").replace("-", "").toLowerCase();
	}

	private static StringBuffer appendId(StringBuffer deviceIdStringBuffer,
										  String deviceId) {
		// The underscore only separates identifiers, so the first one has no leading separator.
		if (!isEmpty(deviceIdStringBuffer.toString()))
		{
			deviceIdStringBuffer.append("_" + deviceId);
		}
		else
		{
			deviceIdStringBuffer.append(deviceId);
		}
		return deviceIdStringBuffer;
	}

	public static String getSerialNumber() {
		String serial = null;

		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// Reads the ro.serialno system property through reflection.
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return serial;
	}

	/**
	 * 获取mac地址
	 * */
	public static String getLocalMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}

	public static final boolean isEmpty(String str)
	{
		return (str == null || str.equals(""));
	}

	/**
	 * 开启后台服务
	 *
	 * @param context
	 * @param hostName
	 * @param port
	 */
	public static void startService(Context context, String hostName, int port,Class<? extends Service> cls) {
		Intent intent =  new Intent(context,cls);
		// The receiving service reads the host and port from the MQTT_HOST and MQTT_PORT_NUM
		// extras.
		intent.setAction("HNAGroupPush.START");
		intent.putExtra("MQTT_HOST", hostName);
		intent.putExtra("MQTT_PORT_NUM", port);
		context.startService(intent);
	}

}
