/*
 * Runs the Clipboard plugin through PageCalls on a bare Cordova page and checks four things: copy
 * answers with the copied text, paste gives it back, a missing argument fails as a JSON error, and
 * pasting from an empty clipboard gives no result.
 */
package common.extras.plugins;

import static org.junit.Assert.assertEquals;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
    @Test
    public void copyThenPasteGivesTheText() throws Exception {
        CordovaActivity page = PageCalls.page();
        assertEquals("hello", PageCalls.exec(page, "Clipboard", "copy", "[\"hello\"]").next().getStrMessage());
        assertEquals("hello", PageCalls.exec(page, "Clipboard", "paste", "[]").next().getStrMessage());
    }

    @Test
    public void copyWithoutArgumentIsJsonError() throws Exception {
        CordovaActivity page = PageCalls.page();
        // getStatus gives the status as an int, so it is compared with the enum's ordinal.
        assertEquals(PluginResult.Status.JSON_EXCEPTION.ordinal(),
                PageCalls.exec(page, "Clipboard", "copy", "[]").next().getStatus());
    }

    @Test
    public void pasteFromEmptyClipboardIsNoResult() throws Exception {
        // Relies on each Robolectric test starting with a fresh application, so text copied by the
        // other test is gone here.
        CordovaActivity page = PageCalls.page();
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(),
                PageCalls.exec(page, "Clipboard", "paste", "[]").next().getStatus());
    }
}
