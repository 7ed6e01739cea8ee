package com.drabera.mobile.android.frameworks.service.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;

import com.drabera.mobile.android.frameworks.service.MdmStandIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.MdmControlServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private MdmControlServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = MdmStandIn.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void downloadShowsProgressAndOpensTheInstaller() throws Exception {
        byte[] apk = new byte[5000];
        apk[4999] = 9;
        server.publish("com.melrefen.dove", "1.1.0", "1.0.0", "", "", apk);
        new UpdateManager(activity, "http://mdm.example:81/download/com.melrefen.dove-1.1.0.apk")
                .showDownloadDialog("下载新版本");
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载新版本", shadowOf(progress).getTitle().toString());

        MdmStandIn.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File file = new File(install.getData().getPath());
        assertEquals(new File(HNAUtil.getPackagePath(activity), "com.melrefen.dove-1.1.0.apk"), file);
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertEquals(5000, progress.getMax());
        assertEquals(5000, progress.getProgress());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void unknownHostIsShownAsAnError() throws Exception {
        new UpdateManager(activity, "http://nohost.example/app.apk").showDownloadDialog("下载");
        Object progress = ShadowDialog.getLatestDialog();
        MdmStandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != progress);
        assertEquals("主机名不识别", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
