package com.brisavan.dove;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brisavan.base.MPush;
import com.mpush.client.ClientConfig;

public class MpushUtil {

    public static void initPush(final Context context, String domain, final String uid) {
        // The tag is "mpush:" plus a digit from 0 to 9. For example, Math.random() of 0.73 gives
        // "mpush:7".
        MPush.I.bindAccount(uid, "mpush:" + (int)(Math.random() * 10)); //绑定用户
        //sdk配置
        ClientConfig clientConfig = ClientConfig.build()
                //设置公钥
                .setPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB")
                //设置分配服务器
                .setAllotServer(domain)
                //设置设备ID
                .setDeviceId(getDeviceId(context))
                //客户端版本
                .setClientVersion("1.0.194")
                //启用HTTP代理
                .setEnableHttpProxy(true)
                //设置app的userId
                .setUserId(uid);

        // The configuration is attached before startPush so that the connection is opened with it.
        MPush.I.checkInit(context).setClientConfig(clientConfig);
        MPush.I.startPush();
    }

    private static String getDeviceId(Context context) {
        //获取 device id
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without the phone permission, or from API 29, getDeviceId throws; the fallback below serves then
        String tmDevice = null;
        try {
            tmDevice = tm.getDeviceId();
        } catch (SecurityException e) {
        }
        if (TextUtils.isEmpty(tmDevice)) {
            // The fallback is hours since the epoch, written twice. For example, 1700000000000 ms
            // / 3600000 = 472222, giving "472222472222". The first one is kept, so it stays the same.
            SharedPreferences preferences = context.getSharedPreferences("mpush", Context.MODE_PRIVATE);
            String hours = Long.toString(System.currentTimeMillis() / 3600000);
            tmDevice = preferences.getString("deviceId", hours + hours);
            preferences.edit().putString("deviceId", tmDevice).commit();
        }
        return tmDevice;
    }
}
