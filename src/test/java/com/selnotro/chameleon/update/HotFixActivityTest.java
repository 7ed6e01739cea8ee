/*
 * Runs HotFixActivity, the launcher, against standIns.update's hot-fix answers and checks where
 * each launch ends. A newer hot fix is downloaded and unpacked into filesDir/www and its build is
 * recorded, so a second launch does not fetch it again. One flagged for a first main decompress
 * unpacks the asset page first. A failed download, an empty answer, an empty JSON object and a
 * failed asset copy still open FacadeActivity, and a failed download records no build.
 */
package com.selnotro.chameleon.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.util.Preferences;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotFixActivityTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Opens the launcher as a user does; returns what it opens once its check is done. */
    private Intent launch() throws Exception {
        // setup() runs the launcher through resume, and the wait covers its asynchronous check,
        // after which it finishes.
        HotFixActivity hotFix = Robolectric.buildActivity(HotFixActivity.class).setup().get();
        AppStandIns.until(hotFix::isFinishing);
        // The intent the launcher started, read once the launcher has finished.
        return shadowOf(hotFix).getNextStartedActivity();
    }

    private File hotFixPage() throws Exception {
        // The hot fix carries a folder with one page, fix.html.
        Files.writeString(tmp.getRoot().toPath().resolve("fix.html"), "<p>fix</p>");
        return tmp.getRoot();
    }

    private File www() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "www");
    }

    private int installedBuild() {
        // The build number recorded for the installed module under the empty id; it is 0 when
        // nothing has been recorded.
        return CubeApplication.getInstance(RuntimeEnvironment.getApplication()).getInstalledModuleBuildNo("");
    }

    @Test
    public void startEndsOnTheMainPageShowingTheStartPage() throws Exception {
        Intent main = launch();
        assertEquals(FacadeActivity.class.getName(), main.getComponent().getClassName());
        FacadeActivity page = Robolectric.buildActivity(FacadeActivity.class, main).setup().get();
        // With no hot fix, the page loads the start page from the app's assets.
        assertEquals("file:///android_asset/www/index.html", AppStandIns.loadedUrl(page));
        // By this point the four singletons the main page uses have been initialised.
        assertNotNull(DBManager.getInstance());
        assertNotNull(ApiManager.getInstance());
        assertNotNull(DoveSP.getInstance());
        assertNotNull(LoginHandler.getInstance());
    }

    @Test
    public void newerHotFixIsDownloadedUnpackedAndRecordedOnce() throws Exception {
        // Build 2, not flagged for main decompress.
        standIns.update.hotFix(2, "1.0.1", false, hotFixPage());
        assertEquals(FacadeActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals("<p>fix</p>", Files.readString(new File(www(), "fix.html").toPath()));
        assertEquals(2, installedBuild());
        // The page is deleted, and a second launch must not bring it back, since build 2 is
        // already recorded.
        new File(www(), "fix.html").delete();
        launch();
        assertFalse(new File(www(), "fix.html").exists());
    }

    @Test
    public void firstMainDecompressUnpacksTheAssetsPageBeforeTheHotFix() throws Exception {
        // Build 3 is flagged for main decompress, so index.html from the assets is unpacked
        // alongside the fix and the flag for build 3 is stored.
        standIns.update.hotFix(3, "1.0.2", true, hotFixPage());
        launch();
        assertTrue(new File(www(), "index.html").exists());
        assertTrue(new File(www(), "fix.html").exists());
        assertTrue(Preferences.getModuleMainDecompress(3, Application.sharePref));
        assertEquals(3, installedBuild());
    }

    @Test
    public void failedDownloadOpensTheMainPageWithoutRecording() throws Exception {
        // The release points at a missing folder, so the download fails.
        standIns.update.hotFix(2, "1.0.1", false, new File(tmp.getRoot(), "missing"));
        assertEquals(FacadeActivity.class.getName(), launch().getComponent().getClassName());
        assertEquals(0, installedBuild());
    }

    @Test
    public void emptyAnswerOpensTheMainPage() throws Exception {
        // standIns.update is stopped so that a local server can take its port, read from the
        // chameleon.server property, and answer /hotfix/check itself.
        standIns.update.stop();
        // A one-element array, so the lambda handler sees the answer change between the two
        // launches.
        String[] answer = { "" };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1",
                URI.create(System.getProperty("chameleon.server")).getPort()), 0);
        server.createContext("/hotfix/check", ex -> {
            // The length comes from the string's length; both answers are ASCII, so it matches the
            // byte count.
            ex.sendResponseHeaders(200, answer[0].length());
            ex.getResponseBody().write(answer[0].getBytes());
            ex.close();
        });
        server.start();
        try {
            assertEquals(FacadeActivity.class.getName(), launch().getComponent().getClassName());
            // The second launch gets an empty JSON object.
            answer[0] = "{}";
            assertEquals(FacadeActivity.class.getName(), launch().getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedCopyOfTheAssetsPageOpensTheMainPage() throws Exception {
        standIns.update.hotFix(3, "1.0.2", true, hotFixPage());
        // A plain file named opcnet is created in filesDir so that copying the assets page fails,
        // and the launcher must still open the main page.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "opcnet").createNewFile();
        assertEquals(FacadeActivity.class.getName(), launch().getComponent().getClassName());
    }
}
