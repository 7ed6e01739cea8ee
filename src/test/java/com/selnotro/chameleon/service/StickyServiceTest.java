/*
 * Checks what StickyService does when the user removes the app's task. By default the session
 * ends: the login flag is set to "0", the account and token are cleared, and DBManager's instance
 * is dropped. With OFF_MSG_STATUS set true, only the login flag clears and the database stays
 * open. loggedIn() sets up user u1001 as logged in before each test.
 */
package com.selnotro.chameleon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.util.PreferencesUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickyServiceTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();

    @Before
    public void loggedIn() {
        Context app = RuntimeEnvironment.getApplication();
        DoveSP.init(app);
        DBManager.init(app);
        // The singletons are initialised first so that getInstance() works before the login keys
        // are saved and the user's database is opened.
        LoginHandler.init(app);
        DoveSP.getInstance().save("key_logined_account", "u1001");
        DoveSP.getInstance().save("key_logined_access_token", "tok-1001");
        DoveSP.getInstance().save("key_has_login", "1");
        DBManager.getInstance().openDB("u1001");
    }

    private void removeTask() {
        // Builds and creates the service, then calls onTaskRemoved directly, as the system does
        // when the task is removed.
        Robolectric.buildService(StickyService.class).create().get().onTaskRemoved(new Intent());
    }

    @Test
    public void removedTaskEndsTheSession() {
        removeTask();
        assertEquals("0", DoveSP.getInstance().get("key_has_login"));
        assertNull(DoveSP.getInstance().get("key_logined_account"));
        assertNull(DoveSP.getInstance().get("key_logined_access_token"));
        // Ending the session drops the DBManager singleton itself, so getInstance() returns null.
        assertNull(DBManager.getInstance());
    }

    @Test
    public void withMessagesKeptInTheBackgroundOnlyTheLoginFlagClears() {
        // OFF_MSG_STATUS set true is the case in which removal keeps the account and the database.
        PreferencesUtil.setBoolean(RuntimeEnvironment.getApplication(), "OFF_MSG_STATUS", true);
        removeTask();
        assertEquals("0", DoveSP.getInstance().get("key_has_login"));
        assertEquals("u1001", DoveSP.getInstance().get("key_logined_account"));
        assertNotNull(DBManager.getInstance().getReadableDB());
    }
}
