/*
 * Builds MyDialog and MyProgressDialog on a Robolectric activity and checks them in turn: the
 * message dialog's OK button and dismiss, the non-cancelable list's item callback, the
 * three-button dialog's button order and overridable neutral hook, and the progress dialog's style
 * and button hook. clicks records each callback in order, so one final string proves both which
 * callbacks ran and their sequence.
 */
package com.drabera.mobile.android.frameworks.service.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicks = new ArrayList<String>();

    @Test
    public void myDialogShowsAMessageAListOrUpToThreeButtons() {
        // The constructor shows the dialog itself; there is no separate show call.
        MyDialog shown = new MyDialog(activity, "标题", "内容");
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("内容", shadowOf(message).getMessage().toString());
        // The message form puts "确定" on the positive button.
        assertEquals("确定", message.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        shown.dimiss();
        assertFalse(message.isShowing());

        // The listener gets the index of the clicked item, so clickOnItem(1) records "item 1".
        new MyDialog(activity, "列表", new String[] {"a", "b"}, (dialog, which) -> clicks.add("item " + which));
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(shadowOf(list).isCancelable());
        shadowOf(list).clickOnItem(1);

        // The three labels go to the positive, neutral and negative buttons in that order. The
        // neutral button calls set2ButtonOnclikListener, which this subclass overrides.
        new MyDialog(activity, "按钮", "内容", new String[] {"one", "two", "three"}, null) {
            @Override
            public void set2ButtonOnclikListener() {
                clicks.add("two");
            }
        };
        AlertDialog buttons = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("three", buttons.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        buttons.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Button clicks are dispatched through the main looper, so it is idled before clicks is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[item 1, two]", clicks.toString());
    }

    @Test
    public void progressDialogIsHorizontalForYesAndItsButtonCallsBack() {
        // "yes" gives a horizontal, determinate bar, and false matches the non-cancelable dialog
        // checked below. The button hook is overridden here.
        MyProgressDialog progress = new MyProgressDialog(activity, "下载", null, 0, "yes", false, true) {
            @Override
            public void setButtonOnClikListener() {
                clicks.add("cancel");
            }
        };
        // Unlike MyDialog, this one needs an explicit show.
        progress.show();
        progress.setMax(10);
        progress.setProgress(4);
        ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertFalse(shown.isIndeterminate());
        assertEquals(4, shown.getProgress());
        assertFalse(shadowOf(shown).isCancelable());
        // The positive button calls setButtonOnClikListener.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", clicks.toString());
    }
}
