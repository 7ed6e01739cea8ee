/*
 * Covers XmlParserUtil reading a command, which writes into the HNADictionary singleton as well as
 * into the Command, and reading an HNAKey from the AppKey.xml asset. It also checks
 * getFromAssets's error value for a missing asset and SharedPreferencesUtil's typed set, get and
 * delete.
 */
package com.drabera.mobile.android.frameworks.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.drabera.mobile.android.frameworks.service.bean.Command;
import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XmlParserUtilTest {

    @Test
    public void commandsAreReadIntoTheCommandAndTheDictionary() {
        // The flag is cleared first, so the assertion below proves that parserCommand set it.
        HNADictionary.getInstance().IS_MDM_MANAGER = false;
        Command command = XmlParserUtil.parserCommand("<Commands><QueryDev>UpdateDevInfo</QueryDev>"
                + "<VisitRecordID>V9</VisitRecordID><MDMMangeUrl>http://m</MDMMangeUrl><CheckVersion>"
                + "<verUpgradeId>3</verUpgradeId><verNumber>2.0</verNumber><verDesc_CN>新</verDesc_CN>"
                + "<verDesc_EN>New</verDesc_EN><verUrl>http://u</verUrl></CheckVersion></Commands>");
        assertEquals("UpdateDevInfo", command.getQueryDevcieName());
        // The visit record ID goes into the dictionary, not into the Command.
        assertEquals("V9", HNADictionary.getInstance().visitRecordID);
        assertTrue(HNADictionary.getInstance().IS_MDM_MANAGER);
        assertEquals("3", command.getCheckVersion().getVerUpgradeId());
        assertEquals("2.0", command.getCheckVersion().getVerNumber());
        assertEquals("新", command.getCheckVersion().getVerDesc_CN());
        assertEquals("New", command.getCheckVersion().getVerDesc_EN());
        assertEquals("http://u", command.getCheckVersion().getVerUrl());

        // Without a CheckVersion element getCheckVersion is null, and empty input gives no command
        // at all.
        assertNull(XmlParserUtil.parserCommand("<Commands><VisitRecordID>V1</VisitRecordID></Commands>").getCheckVersion());
        assertNull(XmlParserUtil.parserCommand(""));
    }

    @Test
    public void theShippedKeyFileIsReadAsTheKey() {
        Context context = RuntimeEnvironment.getApplication();
        // getFromAssets returns the asset as text, and getKey parses that text into the key.
        HNAKey key = XmlParserUtil.getKey(HNAUtil.getFromAssets("AppKey.xml", context));
        assertEquals("AES", key.getRequestType());
        assertEquals("AES", key.getResponseType());
        // Null text gives a null key.
        assertNull(XmlParserUtil.getKey(null));
        // A missing asset returns the FILE_ERROR constant instead of throwing.
        assertEquals(HNADictionary.FILE_ERROR, HNAUtil.getFromAssets("MDMConfig.xml", context));
    }

    @Test
    public void preferencesKeepEachTypeAndDeleteText() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // The overloads store each value under its own type: String here, then boolean and long.
        SharedPreferencesUtil.setPerferences(activity, "f", "s", "v");
        SharedPreferencesUtil.setPerferences(activity, "f", "b", true);
        SharedPreferencesUtil.setPerferences(activity, "f", "l", 5L);
        assertEquals("v", SharedPreferencesUtil.getPerferences(activity, "f", "s", ""));
        assertEquals(true, SharedPreferencesUtil.getPerferences(activity, "f", "b", false));
        assertEquals(5L, SharedPreferencesUtil.getPerferences(activity, "f", "l", 0L));
        // The default's type chooses how the value is read. A Double default gives null, not the
        // default.
        assertNull("a type it does not keep reads as null", SharedPreferencesUtil.getPerferences(activity, "f", "s", 1.0));
        SharedPreferencesUtil.deletePerfences(activity, "f", "s");
        // Once deleted, a key reads back as the given default.
        assertEquals("gone", SharedPreferencesUtil.getPerferences(activity, "f", "s", "gone"));
        SharedPreferencesUtil.deletePerfences(activity, "f", "b");
        // Delete works for the boolean key too, and reading it with a String default returns that
        // default.
        assertEquals("gone", SharedPreferencesUtil.getPerferences(activity, "f", "b", "gone"));
    }
}
