/*
 * Checks that UpdateManager shows a titled progress dialog, downloads the APK under the package
 * path with the URL's file name, tracks progress in bytes, starts the installer and finishes the
 * activity. It also checks that an unknown host replaces the progress dialog with an error alert.
 */
package com.drabera.mobile.android.frameworks.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;

import com.drabera.mobile.android.frameworks.service.MdmStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    @Rule
    public final MdmStandIn mdm = new MdmStandIn();

    @Test
    public void downloadShowsProgressAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        // A nonzero last byte makes a cut-short download fail the comparison.
        apk[4999] = 9;
        mdm.server.publish("com.melrefen.dove", "1.1.0", "1.0.0", "", "", apk);
        new UpdateManager(mdm.activity, "http://mdm.example:81/download/com.melrefen.dove-1.1.0.apk")
                .showDownloadDialog("下载新版本");
        // The progress dialog is shown at once, before any byte arrives.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载新版本", shadowOf(progress).getTitle().toString());

        // The download runs off the main thread, so the test waits until an activity start has
        // been recorded.
        MdmStandIn.until(() -> shadowOf(mdm.activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(mdm.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(new File(HNAUtil.getPackagePath(mdm.activity), "com.melrefen.dove-1.1.0.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        // Max and progress both equal the 5000 bytes, so progress counts bytes.
        assertEquals(5000, progress.getMax());
        assertEquals(5000, progress.getProgress());
        // The activity finishes once it has handed the file to the installer.
        assertTrue(mdm.activity.isFinishing());
    }

    @Test
    public void unknownHostIsShownAsAnError() throws Exception {
        new UpdateManager(mdm.activity, "http://nohost.example/app.apk").showDownloadDialog("下载");
        Object progress = ShadowDialog.getLatestDialog();
        // The error shows as a new alert dialog, so the wait ends when the latest alert is no
        // longer the progress dialog.
        MdmStandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertEquals("主机名不识别", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
