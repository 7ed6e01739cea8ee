/*
 * Drives the CallApp plugin through a Cordova test page: open starts a browsable view intent and
 * answers "true" only when the app is installed, otherwise "false" with nothing started, and down
 * starts a view intent on the given download link.
 */
package common.extras.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallAppPluginTest {
    /**
     * The part between the scheme and the query, com.example.other, is the package that the first
     * test installs and the second leaves out.
     */
    private static final String URL = "other://com.example.other?from=dove";

    @Test
    public void openInstalledAppStartsViewIntentAndReportsTrue() throws Exception {
        CordovaActivity page = PageCalls.page();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.other";
        // Registering the package with the shadow package manager is what lets the plugin find the
        // app as installed.
        shadowOf(page.getPackageManager()).installPackage(info);

        // exec hands back the results the plugin sent for this call; next takes the first, whose
        // message carries the answer as text.
        PluginResult result = PageCalls.exec(page, "CallApp", "open", "[\"" + URL + "\"]").next();
        assertEquals("true", result.getMessage());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(URL, started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
        // a URL without a query names the package up to its end
        assertEquals("true", PageCalls.exec(page, "CallApp", "open", "[\"other://com.example.other\"]").next().getMessage());
        assertEquals("other://com.example.other", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void openMissingAppReportsFalseAndStartsNothing() throws Exception {
        CordovaActivity page = PageCalls.page();
        PluginResult result = PageCalls.exec(page, "CallApp", "open", "[\"" + URL + "\"]").next();
        assertEquals("false", result.getMessage());
        // A missing app starts no activity, so the shadow has no queued intent to return.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void downOpensTheUrl() throws Exception {
        CordovaActivity page = PageCalls.page();
        assertEquals(PluginResult.Status.OK.ordinal(),
                PageCalls.exec(page, "CallApp", "down", "[\"http://download.example/app.apk\"]").next().getStatus());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals("http://download.example/app.apk", started.getDataString());
        // Nothing was installed on this page, so the plugin's own check must find the package
        // absent.
        assertFalse(CallAppPlugin.isAvilible("com.example.other", page));
    }
}
