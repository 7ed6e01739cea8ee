/*
 * Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): registration through the vendor
 * service stand-in (MiPushService) and the stored reg id.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /**
     * Asynchronous: the result reaches the app's PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        MiPushService.register(context, appId, appKey);
    }

    /**
     * The id of the last successful registration, or null.
     */
    public static String getRegId(Context context) {
        return context.getSharedPreferences(MiPushService.PREFS, Context.MODE_PRIVATE).getString("regId", null);
    }
}
