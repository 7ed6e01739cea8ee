package com.drabera.mobile.android.frameworks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.constant.Language;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import server.MdmControlServer;

@RunWith(RobolectricTestRunner.class)
public class AbstractServiceTest {
    private MdmControlServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = MdmStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        HNAMobileUtil.setLanguage(Language.ENGLISH);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the framework as an app does and runs the service it asks for. */
    private AlertDialog runService() throws Exception {
        HNAMobileUtil.initialize(activity);
        Intent intent = shadowOf(activity).getNextStartedService();
        Robolectric.buildService(AbstractService.class, intent).create().startCommand(0, 1);
        assertNotNull(server.await("UpdateDeviceAppToken"));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkInfoCommandsOfferAnOptionalUpdate() throws Exception {
        server.publish("com.melrefen.dove", "1.1.0", "1.0.0", "修复", "Fixes", new byte[] {1});
        AlertDialog dialog = runService();

        Map<String, String> check = server.await("checkInfo");
        assertTrue(check.get("Params").contains("<AppDownload>AppDownload</AppDownload><CityNum>898</CityNum>"));
        assertTrue(server.await("UpdateDevInfo").get("Params").contains("<UdDeviceName>robolectric</UdDeviceName>"));
        assertTrue(HNADictionary.getInstance().visitRecordID.startsWith("V"));
        String token = server.await("UpdateDeviceAppToken").get("Params");
        assertTrue(token.contains("_com.melrefen.dove</TokenValue ><PushLanguage>EN</PushLanguage>"));

        assertEquals("New Version", shadowOf(dialog).getTitle().toString());
        assertEquals("V 1.1.0 released\nFixes", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://mdm.example:81/download/com.melrefen.dove-1.1.0.apk", browser.getDataString());
        assertEquals(AbstractService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void forcedUpdateRefusedLeavesTheApp() throws Exception {
        server.publish("com.melrefen.dove", "2.0.0", "2.0.0", "必须升级", "Required", new byte[] {1});
        AlertDialog dialog = runService();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void withoutUpdateTheServiceStopsAndStopEndsIt() throws Exception {
        assertNull(runService());
        assertFalse(AbstractService.isStart);
        assertNotNull(shadowOf(activity).getNextStoppedService());

        AbstractService.isStart = true;
        HNAMobileUtil.Stop(activity);
        assertFalse(AbstractService.isStart);
        assertEquals(AbstractService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }
}
