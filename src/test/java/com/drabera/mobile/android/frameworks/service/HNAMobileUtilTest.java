/*
 * Tests HNAMobileUtil's start-up and its encrypted service calls against mdm.server. HNADictionary
 * is the singleton that initialize fills and the calls read, so tearDown resets the flags and the
 * Z control URL that tests change. setUp picks Chinese; calls report back through Answer, whose
 * result, code, message and detail are read after await().
 */
package com.drabera.mobile.android.frameworks.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.drabera.mobile.android.frameworks.service.MdmStandIn.Answer;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.constant.Language;
import com.drabera.mobile.android.frameworks.service.util.MyException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HNAMobileUtilTest {
    /**
     * A second endpoint; a call sent there ends with code 1000 instead of a result.
     */
    private static final String CITY_URL = "http://citycode.example:81/GetCityNumBridge.asmx/GetCityNum";

    @Rule
    public final MdmStandIn mdm = new MdmStandIn();
    private final HNADictionary dictionary = HNADictionary.getInstance();

    @Before
    public void setUp() throws Exception {
        HNAMobileUtil.setLanguage(Language.CHINESE);
    }

    @After
    public void tearDown() {
        HNADictionary.HASSESSIONID = false;
        HNADictionary.CHANGESERVERURL = false;
        dictionary.flag = 0;
        // A new HNADictionary supplies the default Z control URL to put back.
        dictionary.URL_CONTROL_Z = new HNADictionary().URL_CONTROL_Z;
    }

    @Test
    public void initializeReadsKeyAndDeviceAndStartsTheService() {
        HNAMobileUtil.initialize(mdm.activity);
        // The first initialize marks the first run, records the package name and the AES key type,
        // builds the device info and starts AbstractService.
        assertTrue(dictionary.IS_FIRST_SYSTEM);
        assertEquals("com.melrefen.dove", dictionary.PACKAGE_NAME);
        assertEquals("AES", dictionary.key.getRequestType());
        assertTrue(dictionary.DEVICE_INFO.endsWith("<UdReverlution>320*470</UdReverlution><udDeviceTypeId>5</udDeviceTypeId>"));
        Intent service = shadowOf(mdm.activity).getNextStartedService();
        assertEquals(AbstractService.class.getName(), service.getComponent().getClassName());

        HNAMobileUtil.initialize(mdm.activity);
        assertFalse("only the first start after an install is the first run", dictionary.IS_FIRST_SYSTEM);

        TelephonyManager phone = (TelephonyManager) mdm.activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE, initialize still runs and writes the device id as null.
        shadowOf(phone).setReadPhoneStatePermission(false);
        HNAMobileUtil.initialize(mdm.activity);
        assertTrue(dictionary.DEVICE_INFO.startsWith("<udDeviceId>null</udDeviceId>"));
    }

    @Test
    public void initializeWithoutNetworkStopsBeforeAnything() {
        ConnectivityManager cm = (ConnectivityManager) mdm.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, initialize returns before touching the dictionary: the blanked
        // package name stays blank and no service starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        dictionary.PACKAGE_NAME = "";
        HNAMobileUtil.initialize(mdm.activity);
        assertEquals("", dictionary.PACKAGE_NAME);
        assertNull(shadowOf(mdm.activity).getNextStartedService());
    }

    @Test
    public void initializeWithoutKeyFileWarnsAndStartsNoService() {
        // The system assets lack the app's own asset files, so initialize shows an English warning
        // and starts no service.
        Context noKeyFile = new ContextWrapper(mdm.activity) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        HNAMobileUtil.setLanguage(Language.ENGLISH);
        HNAMobileUtil.initialize(noKeyFile);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning", shadowOf(warning).getTitle().toString());
        assertNull(shadowOf(mdm.activity).getNextStartedService());
    }

    @Test
    public void callsPostEncryptedAndAnswerTheDecryptedResult() throws Exception {
        HNAMobileUtil.initialize(mdm.activity);
        Answer added = new Answer();
        // The call answers with a new module record id wrapped in its element; the request also
        // carries the app id and version.
        HNAMobileUtil.addVisitModuleRecord(mdm.activity, "news", added);
        String id = added.await().result.replaceAll("</?VisitModuleRecordID>", "");
        Map<String, String> sent = mdm.server.await("AddVisitModuleRecord");
        assertTrue(sent.get("Params").contains("<ModuleName>news</ModuleName>"));
        assertEquals("com.melrefen.dove", sent.get("AppID"));
        assertEquals("1", sent.get("Appver"));

        Answer updated = new Answer();
        HNAMobileUtil.updateModuleVisitTime(mdm.activity, id, updated);
        assertEquals("<VisitModuleRecordID>" + id + "</VisitModuleRecordID>", updated.await().result);

        Answer bound = new Answer();
        // The account comes back XML-escaped, so a<b is answered as a&lt;b.
        HNAMobileUtil.updatePushReceiveAccount(mdm.activity, "a<b", bound);
        assertEquals("<UseAccount>a&lt;b</UseAccount>", bound.await().result);

        Answer login = new Answer();
        HNAMobileUtil.LoginRecord(mdm.activity, "bob", "0", "ok", login);
        assertTrue(login.await().result.startsWith("<LoginRecordID>"));
        assertEquals("bob", mdm.server.await("LoginRecord").get("Account"));
        assertTrue(mdm.server.await("LoginRecord").get("Params").contains("<LoginResult>ok</LoginResult>"));

        Answer viaUrl = new Answer();
        // Passing the control URL explicitly reaches the same call.
        HNAMobileUtil.serviceInvoke(mdm.activity, "AddVisitModuleRecord", "<Params><ModuleName>m</ModuleName></Params>",
                HNADictionary.getControlURL(mdm.activity), viaUrl);
        assertTrue(viaUrl.await().result.startsWith("<VisitModuleRecordID>"));
    }

    @Test
    public void failuresGoToTheCodeCallbackInTheSetLanguage() throws Exception {
        HNAMobileUtil.initialize(mdm.activity);
        // An unknown language gives English messages: the unknown call returns its error code with
        // an English message and a detail naming the call.
        HNAMobileUtil.setLanguage("fr");
        Answer unknown = new Answer();
        HNAMobileUtil.serviceInvoke(mdm.activity, "NoSuchCall", "<Params/>", unknown);
        assertEquals("Fail-A-001-0003", unknown.await().code);
        assertEquals("Unknown interface", unknown.message);
        assertEquals("RtNo: NoSuchCall", unknown.detail);

        // An empty language gives Chinese messages; here the visit record V0 does not exist, and
        // the failed call leaves result null.
        HNAMobileUtil.setLanguage("");
        Answer noRecord = new Answer();
        dictionary.visitRecordID = "V0";
        HNAMobileUtil.updateVisitTime(mdm.activity, noRecord);
        assertEquals("Err-A-002-0001", noRecord.await().code);
        assertEquals("访问记录不存在", noRecord.message);
        assertNull(noRecord.result);

        Answer notDecryptable = new Answer();
        // Sending to CITY_URL ends with code 1000 instead of a decrypted result.
        HNAMobileUtil.serviceInvoke(mdm.activity, "checkInfo", "<Params/>", CITY_URL, notDecryptable);
        assertEquals("1000", notDecryptable.await().code);
    }

    @Test
    public void controlUrlSwitchesBetweenServers() throws Exception {
        assertEquals("http://mdm.example:81/MobilePlatformBridge.asmx/PlatformBase", HNADictionary.getControlURL(mdm.activity));
        // URL type 1 switches to URL_CONTROL_C, and type 0 restores the default.
        HNADictionary.setURLType(1);
        assertEquals(dictionary.URL_CONTROL_C, HNADictionary.getControlURL(mdm.activity));
        HNADictionary.setURLType(0);

        // Setting that package name selects URL_CONTROL_HHT and turns on the session id flag.
        HNADictionary.setHHTControlURL("com.drabera.worklife");
        assertEquals(dictionary.URL_CONTROL_HHT, HNADictionary.getControlURL(mdm.activity));
        assertTrue(HNADictionary.isHASSESSIONID());

        // Once an address has been set explicitly, the HHT setting no longer replaces it.
        HNADictionary.setControlURL("http://mdm.example:81/MobilePlatformBridge.asmx");
        HNADictionary.setHHTControlURL("com.drabera.worklife");
        assertEquals("a set address is kept", "http://mdm.example:81/MobilePlatformBridge.asmx/PlatformBase",
                HNADictionary.getControlURL(mdm.activity));
        HNAMobileUtil.initialize(mdm.activity);
        HNAMobileUtil.addVisitModuleRecord(mdm.activity, "m", new Answer());
        // With the session flag on, the request's WSHeader carries a SessionID of 36 hex digits
        // and dashes.
        assertTrue(mdm.server.await("AddVisitModuleRecord").get("WSHeader").matches("<SessionID>[-0-9a-f]{36}</SessionID>"));
    }

    @Test
    public void uncaughtExceptionsPassThroughOnce() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> seen = new ArrayList<Throwable>();
        // The default handler is replaced by one that records what reaches it; calling
        // initException twice installs MyException, and a thread's exception must reach the
        // recording handler exactly once.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> seen.add(e));
        try {
            HNAMobileUtil.initException(mdm.activity);
            HNAMobileUtil.initException(mdm.activity);
            assertSame(MyException.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
            Thread failing = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            failing.start();
            failing.join();
            assertEquals(1, seen.size());
            assertEquals("boom", seen.get(0).getMessage());
        } finally {
            // Restores the earlier handler so later tests keep the runner's own behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
