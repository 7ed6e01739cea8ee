/*
 * Keeps a started, unbound service running and uses its task-removed callback to reset login state
 * when the app is swiped out of recents.
 */
package com.selnotro.chameleon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.selnotro.chameleon.util.PreferencesUtil;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

public class StickyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d(getClass().getName(), "App just got removed from Recents!");

        DoveSP.getInstance().save("key_has_login","0");
        Boolean openBackground = PreferencesUtil.getBoolean(getApplicationContext(), "OFF_MSG_STATUS", false);
        // With OFF_MSG_STATUS false or unset, the saved account and token are cleared, message
        // fetching is cancelled and DBManager is destroyed; otherwise only key_has_login is reset.
        if (!openBackground) {
            DoveSP.getInstance().save("key_logined_account", null);
            DoveSP.getInstance().save("key_logined_access_token", null);
            LoginHandler.getInstance().cancelObtainMessageData();
            DBManager.destroy();
        }
    }
}
