/*
 * Stand-in for the Xiaomi push service (the vendor's service on the device and its server), which
 * cannot be had here. It answers registration and delivers messages by broadcasting them to the
 * app's PushMessageReceiver (action com.xiaomi.mipush.RECEIVE_MESSAGE, the app's package).
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;

public class MiPushService {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String PREFS = "mipush_standin";
    static final String EXTRA_KIND = "kind";
    static final String EXTRA_PAYLOAD = "payload";
    static final String KIND_COMMAND = "command";
    static final String KIND_PASS_THROUGH = "passThrough";
    static final String KIND_CLICKED = "clicked";
    static final long ERROR_INVALID_APP = 70000001L;

    /**
     * The reg id is made from the app id, package and device, so the same app on the same device
     * gets the same id again. A missing app id or key is refused.
     */
    static void register(Context context, String appId, String appKey) {
        MiPushCommandMessage result;
        if (appId == null || appId.isEmpty() || appKey == null || appKey.isEmpty()) {
            result = new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, Collections.emptyList(), ERROR_INVALID_APP, "invalid app id or app key");
        } else {
            String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            String regId = digest(appId + "|" + appKey + "|" + context.getPackageName() + "|" + device);
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
            result = new MiPushCommandMessage(MiPushClient.COMMAND_REGISTER, Collections.singletonList(regId), 0L, "");
        }
        deliver(context, KIND_COMMAND, result);
    }

    public static void passThrough(Context context, MiPushMessage message) {
        deliver(context, KIND_PASS_THROUGH, message);
    }

    public static void notificationClicked(Context context, MiPushMessage message) {
        deliver(context, KIND_CLICKED, message);
    }

    private static void deliver(Context context, String kind, Serializable payload) {
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_PAYLOAD, payload);
        context.sendBroadcast(intent);
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(hash);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
