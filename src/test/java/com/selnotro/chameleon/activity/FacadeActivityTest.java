/*
 * Covers the app update path from the main page. A manual check finds a newer build on
 * standIns.update, the user accepts the dialog, and DownloadUpdateActivity fetches the package,
 * counts the download and starts the installer. Other cases cover no newer build (a toast), a
 * failed download (an error dialog) and a response without a content length. checkAndUpdate()
 * drives the shared steps and returns the download screen built from the intent the main page
 * started.
 */
package com.selnotro.chameleon.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.melrefen.dove.AppStandIns;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.update.DownloadUpdateActivity;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.PageCalls;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacadeActivityTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** As in a new app process, no FileProvider roots are kept from another test's folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is static and private, so reflection reaches it; clearing the map makes the next
        // lookup re-read the provider's paths.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** The page's checkUpdate: the main page started with isManualCheck; the user takes the update. */
    private DownloadUpdateActivity checkAndUpdate() throws Exception {
        // isManualCheck makes the page run the check once it has loaded; forceUpdate false asks
        // for the non-forced case.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), FacadeActivity.class)
                .putExtra("isManualCheck", true).putExtra("forceUpdate", false);
        ActivityController<FacadeActivity> main = Robolectric.buildActivity(FacadeActivity.class, check).setup();
        FacadeActivity page = main.get();
        PageCalls.loaded(page);
        // The check runs asynchronously, and the wait is for the dialog carrying the update title,
        // not just any dialog.
        AppStandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The positive button accepts the update; idling the main looper lets its click handler
        // start the download activity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(page).getNextStartedActivity();
        main.pause(); // the download screen comes over the main page
        // The download screen is built from the exact intent the page started, so its extras reach
        // it as the app sent them.
        return Robolectric.buildActivity(DownloadUpdateActivity.class, download).setup().get();
    }

    @Test
    public void newerBuildIsDownloadedCountedAndInstalled() throws Exception {
        File apk = tmp.newFile("dove-2.apk");
        // A 300 KB package body; the saved file is later compared with it byte for byte.
        Files.write(apk.toPath(), new byte[300 * 1024]);
        // Offers build 2 with version 1.0.1, which the check must treat as newer.
        standIns.update.release(2, "1.0.1", "消息搜索", apk);
        DownloadUpdateActivity download = checkAndUpdate();
        // The download screen finishes itself once the package is saved and the installer intent
        // is started.
        AppStandIns.until(download::isFinishing);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The package reaches the installer as a content URI from the app's FileProvider, not as a
        // file path.
        assertEquals("com.melrefen.dove.FileProvider", install.getData().getAuthority());
        // getAPKFile maps the CubeApplication from the intent's extra to the saved path, and the
        // bytes there must equal the released file.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(download.getAPKFile(
                (CubeApplication) download.getIntent()
                        .getSerializableExtra(DownloadUpdateActivity.INTENT_NEW_APPLICATION)).toPath()));
        // The download count is reported separately from the install, so it is awaited on its own.
        AppStandIns.until(() -> !standIns.update.downloads().isEmpty());
        // Exactly one entry: one download counted under key 1.
        assertEquals(Map.of(1, 1), standIns.update.downloads());
    }

    @Test
    public void noNewerBuildIsToldToTheUser() throws Exception {
        // No release is set on standIns.update, so the manual check finds nothing newer and shows
        // a toast instead of a dialog.
        Intent check = new Intent(RuntimeEnvironment.getApplication(), FacadeActivity.class).putExtra("isManualCheck", true);
        AppStandIns.page(check);
        AppStandIns.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadIsShownInADialog() throws Exception {
        // The release points at a file that does not exist, so the download fails.
        standIns.update.release(2, "1.0.1", "消息搜索", new File(tmp.getRoot(), "missing.apk"));
        checkAndUpdate();
        // Waits for the error dialog's title; its message must be the download-failed text.
        AppStandIns.until(() -> "版本更新出错".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("下载文件失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void downloadWithoutContentLengthIsInstalled() throws Exception {
        // A local server on a free port sends the package in chunks, so the client never learns
        // its length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app-2.apk", ex -> {
            ex.sendResponseHeaders(200, 0); // chunked, no content length
            ex.getResponseBody().write(new byte[300 * 1024]);
            ex.close();
        });
        server.start();
        try {
            // The CubeApplication is built by hand and passed straight to DownloadUpdateActivity,
            // which skips the check on the main page.
            CubeApplication app = new CubeApplication();
            app.setBuild(2);
            app.setRecordId(1);
            app.setDownloadUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app-2.apk");
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadUpdateActivity.class)
                    .putExtra(DownloadUpdateActivity.INTENT_NEW_APPLICATION, app);
            DownloadUpdateActivity download = Robolectric.buildActivity(DownloadUpdateActivity.class, intent).setup().get();
            AppStandIns.until(download::isFinishing);
            assertEquals(Intent.ACTION_VIEW, shadowOf(download).getNextStartedActivity().getAction());
            // The saved file still holds all 300 KB, even though no length was announced.
            assertEquals(300 * 1024, download.getAPKFile(app).length());
        } finally {
            server.stop(0);
        }
    }
}
