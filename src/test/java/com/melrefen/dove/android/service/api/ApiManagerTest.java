/*
 * Drives the main page end to end under Robolectric. An account with twelve queued messages is
 * logged in through DoveSP, the FacadeActivity is created, and the Cordova bridge is opened by
 * hand the way the page's script would open it. Resuming the activity must pull all twelve
 * messages into the local message table and acknowledge each one back through standIns.rest. It
 * must also store resultCode "1" and queue a JsetMessagePoint() call for the page.
 */
package com.melrefen.dove.android.service.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DatabaseUtils;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.activity.FacadeActivity;

import java.lang.reflect.Field;

import org.apache.cordova.CordovaBridge;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();

    @Test
    public void resumedMainPageSyncsEveryPageReceiptsItAndMarksThePage() throws Exception {
        standIns.rest.account("u1001", "tok-1001");
        // Twelve messages, so the assertions below expect every one of them synced and receipted,
        // not only a first batch.
        for (int i = 1; i <= 12; i++) {
            standIns.rest.send("u1001", "1", "系统公告", "消息" + i, "内容", "", 0, "");
        }
        DoveSP.init(RuntimeEnvironment.getApplication());
        DoveSP.getInstance().save("key_logined_account", "u1001");
        DoveSP.getInstance().save("key_logined_access_token", "tok-1001");
        ActivityController<FacadeActivity> controller = Robolectric.buildActivity(FacadeActivity.class).create();
        FacadeActivity page = controller.get();
        AppStandIns.loadedUrl(page);
        // The loaded page's cordova.js opens the bridge and polls it.
        Field field = SystemWebViewEngine.class.getDeclaredField("bridge");
        field.setAccessible(true);
        CordovaBridge bridge = (CordovaBridge) field.get(page.getParentFragment().getEngine());
        String url = page.getParentFragment().getUrl();
        // gap_init:0 returns the bridge secret, which every later gap_poll must quote; it is done
        // before resume, as the loaded page's script would do.
        String secret = bridge.promptOnJsPrompt(url, "", "gap_init:0");
        controller.start().resume();
        // The sync finishes asynchronously, so the test waits until all twelve receipts are
        // recorded before counting rows.
        AppStandIns.until(() -> standIns.rest.receipts().size() == 12);
        assertEquals(12, DatabaseUtils.queryNumEntries(DBManager.getInstance().getReadableDB(), "message"));
        assertEquals("1", page.getSharedPreferences("resultCode", 0).getString("resultCode", null));
        // Polling with the secret drains the JavaScript queued on the bridge, which must include
        // the call that marks the page.
        assertTrue(bridge.promptOnJsPrompt(url, "", "gap_poll:" + secret).contains("JsetMessagePoint()"));
    }
}
