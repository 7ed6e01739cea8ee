/*
 * Tests the framework's start-up through HNAMobileUtil.initialize and the AbstractService it
 * starts, with requests answered by mdm.server and English set as the language. runService starts
 * the service from the intent the activity recorded, waits for the token update and returns the
 * latest alert dialog, or null if none was shown. The tests cover an optional update, a refused
 * forced update and a run with nothing published.
 */
package com.drabera.mobile.android.frameworks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;

import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.constant.Language;

import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class AbstractServiceTest {
    @Rule
    public final MdmStandIn mdm = new MdmStandIn();

    @Before
    public void setUp() throws Exception {
        HNAMobileUtil.setLanguage(Language.ENGLISH);
    }

    /** Starts the framework as an app does and runs the service it asks for. */
    private AlertDialog runService() throws Exception {
        HNAMobileUtil.initialize(mdm.activity);
        // Robolectric records started services without running them, so the service is built from
        // that intent and given one start command.
        Intent intent = shadowOf(mdm.activity).getNextStartedService();
        Robolectric.buildService(AbstractService.class, intent).create().startCommand(0, 1);
        assertNotNull(mdm.server.await("UpdateDeviceAppToken"));
        // Queued main-thread work runs here, before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void checkInfoCommandsOfferAnOptionalUpdate() throws Exception {
        // Publishing two different versions makes the update optional;
        // forcedUpdateRefusedLeavesTheApp passes 2.0.0 twice and gets a forced one.
        mdm.server.publish("com.melrefen.dove", "1.1.0", "1.0.0", "修复", "Fixes", new byte[] {1});
        AlertDialog dialog = runService();

        Map<String, String> check = mdm.server.await("checkInfo");
        // The requests sent during the run carry the city number, the device name, and a token
        // ending in the package name with push language EN from setUp.
        assertTrue(check.get("Params").contains("<AppDownload>AppDownload</AppDownload><CityNum>898</CityNum>"));
        assertTrue(mdm.server.await("UpdateDevInfo").get("Params").contains("<UdDeviceName>robolectric</UdDeviceName>"));
        assertTrue(HNADictionary.getInstance().visitRecordID.startsWith("V"));
        String token = mdm.server.await("UpdateDeviceAppToken").get("Params");
        assertTrue(token.contains("_com.melrefen.dove</TokenValue ><PushLanguage>EN</PushLanguage>"));

        assertEquals("New Version", shadowOf(dialog).getTitle().toString());
        // The English release notes are shown because setUp chose English.
        assertEquals("V 1.1.0 released\nFixes", shadowOf(dialog).getMessage().toString());
        assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        String apk = "http://mdm.example:81/download/com.melrefen.dove-1.1.0.apk";
        // Activity checking is on, and a handler is registered for the APK's view intent, so the
        // positive button's launch resolves and is recorded.
        shadowOf(mdm.activity.getApplication()).checkActivities(true);
        shadowOf(mdm.activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(apk)), new ResolveInfo());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(mdm.activity).getNextStartedActivity();
        assertEquals(apk, browser.getDataString());
        // Accepting the optional update also stops the service.
        assertEquals(AbstractService.class.getName(),
                shadowOf(mdm.activity).getNextStoppedService().getComponent().getClassName());

        MdmStandIn.Answer visit = new MdmStandIn.Answer();
        // updateVisitTime answers with the visit record id that the service's run stored in
        // HNADictionary.
        HNAMobileUtil.updateVisitTime(mdm.activity, visit);
        assertEquals("<VisitRecordID>" + HNADictionary.getInstance().visitRecordID + "</VisitRecordID>",
                visit.await().result);
    }

    @Test
    public void forcedUpdateRefusedLeavesTheApp() throws Exception {
        mdm.server.publish("com.melrefen.dove", "2.0.0", "2.0.0", "必须升级", "Required", new byte[] {1});
        AlertDialog dialog = runService();
        assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // Refusing a forced update sends the user to the home screen and kills the process; the
        // killed list is cleared so later tests don't see it.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Intent.CATEGORY_HOME, shadowOf(mdm.activity).getNextStartedActivity().getCategories().iterator().next());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void withoutUpdateTheServiceStopsAndStopEndsIt() throws Exception {
        // With nothing published, no dialog appears and the service clears isStart and stops
        // itself.
        assertNull(runService());
        assertFalse(AbstractService.isStart);
        assertNotNull(shadowOf(mdm.activity).getNextStoppedService());

        // isStart is set by hand to check that Stop clears it and stops the service again.
        AbstractService.isStart = true;
        HNAMobileUtil.Stop(mdm.activity);
        assertFalse(AbstractService.isStart);
        assertEquals(AbstractService.class.getName(),
                shadowOf(mdm.activity).getNextStoppedService().getComponent().getClassName());
    }
}
