package com.selnotro.chameleon.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.melrefen.dove.AppStandIns;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.update.DownloadUpdateActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.apache.cordova.PageCalls;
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

    /** The page's checkUpdate: the main page started with isManualCheck; the user takes the update. */
    private DownloadUpdateActivity checkAndUpdate() throws Exception {
        Intent check = new Intent(RuntimeEnvironment.getApplication(), FacadeActivity.class)
                .putExtra("isManualCheck", true).putExtra("forceUpdate", false);
        ActivityController<FacadeActivity> main = Robolectric.buildActivity(FacadeActivity.class, check).setup();
        FacadeActivity page = main.get();
        PageCalls.loaded(page);
        AppStandIns.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "版本更新".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(page).getNextStartedActivity();
        main.pause(); // the download screen comes over the main page
        return Robolectric.buildActivity(DownloadUpdateActivity.class, download).setup().get();
    }

    @Test
    public void newerBuildIsDownloadedCountedAndInstalled() throws Exception {
        File apk = tmp.newFile("dove-2.apk");
        Files.write(apk.toPath(), new byte[300 * 1024]);
        standIns.update.release(2, "1.0.1", "消息搜索", apk);
        DownloadUpdateActivity download = checkAndUpdate();
        AppStandIns.until(download::isFinishing);
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.melrefen.dove.FileProvider", install.getData().getAuthority());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(download.getAPKFile(
                (CubeApplication) download.getIntent()
                        .getSerializableExtra(DownloadUpdateActivity.INTENT_NEW_APPLICATION)).toPath()));
        AppStandIns.until(() -> !standIns.update.downloads().isEmpty());
        assertEquals(Map.of(1, 1), standIns.update.downloads());
    }

    @Test
    public void noNewerBuildIsToldToTheUser() throws Exception {
        Intent check = new Intent(RuntimeEnvironment.getApplication(), FacadeActivity.class).putExtra("isManualCheck", true);
        AppStandIns.page(check);
        AppStandIns.until(() -> ShadowToast.getLatestToast() != null);
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedDownloadIsShownInADialog() throws Exception {
        standIns.update.release(2, "1.0.1", "消息搜索", new File(tmp.getRoot(), "missing.apk"));
        checkAndUpdate();
        AppStandIns.until(() -> "版本更新出错".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("下载文件失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }
}
