/*
 * Checks the MonthPlugin month picker dialog through its answers to the page: confirm returns the
 * month, and cancel returns an error carrying cancel. pick runs the action, idles the main looper
 * so the dialog is shown, clicks a button and then reads the next plugin result. The click must
 * come after the looper idles, or there is no dialog to find.
 */
package com.melrefen.dove.android.plugin;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MonthPluginTest {
    private static PluginResult pick(String args, int button) throws Exception {
        CordovaActivity page = PageCalls.page();
        PageCalls calls = PageCalls.exec(page, "MonthPlugin", "showMonthPickView", args);
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        return calls.next();
    }

    @Test
    public void confirmAnswersTheGivenMonth() throws Exception {
        PluginResult result = pick("[\"2024-03\"]", DialogInterface.BUTTON_POSITIVE);
        // Status is compared by ordinal because getStatus is compared here as an int.
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        assertEquals("2024-03", result.getStrMessage());
    }

    @Test
    public void valueNotSevenLongOpensAtThisMonth() throws Exception {
        // A value of six characters instead of seven makes the picker open on the current month,
        // so confirm returns today's month in yyyy-MM form.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()),
                pick("[\"2024-3\"]", DialogInterface.BUTTON_POSITIVE).getStrMessage());
    }

    @Test
    public void cancelAnswersErrorCancel() throws Exception {
        PluginResult result = pick("[\"2024-03\"]", DialogInterface.BUTTON_NEGATIVE);
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("cancel", result.getStrMessage());
    }
}
