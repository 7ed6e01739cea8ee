/*
 * Calls the ReadFilePlugin echo action with paths under external storage and checks the view
 * intent it starts. The intent should carry a MIME type picked from the file ending and a content
 * URI from the app's FileProvider. setUp resets shared state before each test, and opened reads
 * the next activity the app started, or null when none was started. Paths that lead out of storage
 * are expected to be refused with an error and no intent.
 */
package com.melrefen.dove.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadFilePluginTest {
    private CordovaActivity page;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache, but each test gets new storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // External storage is set to mounted for every test, so each case starts from the same
        // storage state.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        page = PageCalls.page();
    }

    private PluginResult echo(String path) throws Exception {
        return PageCalls.exec(page, "ReadFilePlugin", "echo", "[\"" + path + "\"]").next();
    }

    private Intent opened() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void fileUnderStorageOpensWithItsType() throws Exception {
        // The success text begins with a space, and the path counts from external storage, so it
        // shows up under the external root of the FileProvider URI.
        assertEquals(" success", echo("/Download/report.pdf").getStrMessage());
        Intent intent = opened();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        assertEquals("content://com.melrefen.dove.FileProvider/external/Download/report.pdf", intent.getDataString());
    }

    @Test
    public void endingsPickTheirListsAndUnknownOpensNothing() throws Exception {
        // Each row pairs a file name with its expected type. a.mp4.txt checks that only the last
        // ending counts, and docx and pptx are expected to share types with the older formats.
        String[][] cases = { { "a.jpg", "image/*" }, { "a.html", "text/html" }, { "a.apk", "application/vnd.android.package-archive" },
                { "a.mp3", "audio/*" }, { "a.mp4", "video/*" }, { "a.mp4.txt", "text/plain" }, { "a.docx", "application/msword" },
                { "a.xls", "application/vnd.ms-excel" }, { "a.pptx", "application/vnd.ms-powerpoint" } };
        for (String[] c : cases) {
            echo("/" + c[0]);
            // The file name is passed as the assert message, so a failure names its case.
            assertEquals(c[0], c[1], opened().getType());
        }
        // Endings are matched with case: a capital JPG still answers success but starts no
        // activity.
        assertEquals(" success", echo("/a.JPG").getStrMessage());
        assertNull(opened());
    }

    @Test
    public void pathOutsideStorageIsRefused() throws Exception {
        // The dot-dot segments lead out of external storage, and the plugin is expected to answer
        // an error and start nothing.
        PluginResult result = echo("/../../etc/passwd");
        assertEquals(PluginResult.Status.ERROR.ordinal(), result.getStatus());
        assertEquals("invalid file path", result.getStrMessage());
        assertNull(opened());
    }
}
