package common.extras.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrefen.dove.AppStandIns;
import com.selnotro.chameleon.BroadcastConstans;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.activity.WebViewActivity;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.phone.modules.CubeModule;
import com.selnotro.chameleon.store.model.AutoShowViewRecord;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CubeModuleOperatorPluginTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Rule
    public AppStandIns standIns = new AppStandIns();

    private CordovaActivity page;
    private CubeApplication cube;

    @Before
    public void setUp() throws Exception {
        page = PageCalls.page();
        cube = CubeApplication.getInstance(page);
    }

    private File files(String name, String text) throws Exception {
        File dir = folder.newFolder();
        Files.write(new File(dir, name).toPath(), text.getBytes("UTF-8"));
        return dir;
    }

    private String sync(String action) throws Exception {
        return PageCalls.exec(page, "CubeModuleOperatorPlugin", action, "[]").next().getMessage();
    }

    private void awaitBuild(final String identifier, final int build) throws InterruptedException {
        // Installs finish off the test thread, so this polls the installed build number before
        // asserting it.
        AppStandIns.until(() -> cube.getInstalledModuleBuildNo(identifier) == build);
        assertEquals(build, cube.getInstalledModuleBuildNo(identifier));
    }

    private static String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast the application sent; with none sent, size() - 1 is -1 and get
        // throws.
        return sent.get(sent.size() - 1).getAction();
    }

    private static AlertDialog alert(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // The full message is passed as the assertion text, so a mismatch shows what the dialog
        // actually said.
        assertTrue(message, message.contains(text));
        return dialog;
    }

    @Test
    public void syncInstallsMissingModulesAndOffersUpdates() throws Exception {
        // news starts at build 1, so the server's build 2 is an update, while mail is not
        // installed at all.
        cube.saveInstalledModuleBuildNo("news", 1);
        standIns.update.module("news", "新闻", "1.0.1", 2, "2", "H", files("index.html", "news 2"))
                .module("mail", "邮件", "1.0.0", 1, "", "", files("index.html", "mail 1"));
        File www = new File(URL.getPackagePath(page), "www");

        // The first download needs no asking; news shows by itself (never shown before).
        assertEquals("[\"news\"]", sync("sync"));
        awaitBuild("mail", 1);
        assertEquals("mail 1", new String(Files.readAllBytes(new File(www, "mail/index.html").toPath()), "UTF-8"));
        alert("[新闻 1.0.1]").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitBuild("news", 2);
        assertEquals("news 2", new String(Files.readAllBytes(new File(www, "news/index.html").toPath()), "UTF-8"));

        // Later downloads ask first; news was shown within its two hours.
        standIns.update.module("docs", "文档", "1.0.0", 1, "", "", files("index.html", "docs"));
        assertEquals("[]", sync("sync"));
        // Build 0 means docs is still not installed: this sync only asked, and only the positive
        // click below installs it.
        assertEquals(0, cube.getInstalledModuleBuildNo("docs"));
        alert("[文档  1.0.0]").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitBuild("docs", 1);

        // At login they come without asking.
        standIns.update.module("todo", "待办", "1.0.0", 1, "", "", files("index.html", "todo"));
        sync("syncForLogin");
        awaitBuild("todo", 1);
        // syncForLogin shows no dialog, and its last broadcast is the auto-download progress.
        assertEquals(BroadcastConstans.MODULE_AUTODOWNLOAD_PROGERSS, lastBroadcast());
    }

    @Test
    public void syncWithoutServerAnswersTheError() throws Exception {
        standIns.update.stop();
        assertEquals(PluginResult.Status.ERROR.ordinal(), PageCalls.exec(page, "CubeModuleOperatorPlugin", "sync", "[]").next().getStatus());
    }

    private static boolean shows(String interval, String unit, long ago) {
        CubeModule module = new Gson().fromJson("{\"showIntervalTime\":\"" + interval + "\",\"timeUnit\":\"" + unit + "\"}", CubeModule.class);
        AutoShowViewRecord record = new AutoShowViewRecord();
        record.setShowTime(System.currentTimeMillis() - ago);
        return new CubeModuleOperatorPlugin().saveViewModule(record, module);
    }

    @Test
    public void showIntervalsCountHoursMinutesAndSeconds() {
        // 2 H is 7,200,000 ms, so 7,201,000 ms ago shows and 7,100,000 does not; 3 M is 180,000 ms
        // and 30 S is 30,000 ms, tested the same way. Each margin is at least a second, so the
        // milliseconds between reading the clock and the check cannot flip a result.
        assertTrue(shows("2", "H", 7201000));
        assertFalse(shows("2", "H", 7100000));
        assertTrue(shows("3", "M", 181000));
        assertFalse(shows("3", "M", 170000));
        assertTrue(shows("30", "S", 31000));
        assertFalse(shows("30", "S", 29000));
        // A zero or empty interval, or the unit D, never shows, even 31 seconds later.
        assertFalse(shows("0", "S", 31000));
        assertFalse(shows("", "S", 31000));
        assertFalse(shows("30", "D", 31000));
    }

    @Test
    public void pageActionsOpenTheirPagesAndBroadcast() throws Exception {
        PageCalls.exec(page, "CubeModuleOperatorPlugin", "checkUpdate", "[true]");
        Intent update = shadowOf(page).getNextStartedActivity();
        assertEquals(FacadeActivity.class.getName(), update.getComponent().getClassName());
        // getBooleanExtra defaults to false, so a missing extra fails this check.
        assertTrue(update.getBooleanExtra("isManualCheck", false) && update.getBooleanExtra("forceUpdate", false));

        PageCalls.exec(page, "CubeModuleOperatorPlugin", "gotoExamCenter", "[\"\"]");
        Intent exam = shadowOf(page).getNextStartedActivity();
        // The exam intent is replayed into a real WebViewActivity, and the first child of its
        // content view is the WebView that loaded the exam URL.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, exam).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://exam.example", shadowOf(view).getLastLoadedUrl());

        PageCalls.exec(page, "CubeModuleOperatorPlugin", "setTheme", "[]");
        assertEquals(BroadcastConstans.CHANGE_SKIN, lastBroadcast());
    }
}
