package common.extras.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.receiver.DovePushMessageService;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.service.StickyService;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CubeLoginPluginTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();

    private FacadeActivity login(String action) throws Exception {
        FacadeActivity page = AppStandIns.page(null);
        AppStandIns.until(AppStandIns::tasksDone);
        // The arguments are user id, access token and display name, in that order; getAccount
        // returns the third one in the last test.
        PluginResult result = PageCalls.exec(page, "CubeLoginPlugin", action, "[\"u1001\",\"tok-1001\",\"张三\"]").next();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        return page;
    }

    @Test
    public void loginStoresTheSessionThenStartsPushAndSync() throws Exception {
        standIns.rest.account("u1001", "tok-1001").send("u1001", "1", "系统公告", "升级", "今晚升级", "", 0, "");
        login("login");
        DoveSP sp = DoveSP.getInstance();
        assertEquals("u1001", sp.get("key_logined_account"));
        assertEquals("tok-1001", sp.get("key_logined_access_token"));
        assertEquals("u1001", sp.get("key_crash_logined_account"));
        assertEquals("1", sp.get("key_has_login"));
        Application app = RuntimeEnvironment.getApplication();
        List<String> started = new ArrayList<>();
        // Each getNextStartedService call removes one intent, so the loop gathers every service
        // started so far; containsAll lets the order and any other services pass.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.containsAll(List.of(StickyService.class.getName(), DovePushMessageService.class.getName())));
        // The message sync ends off the test thread, so the test polls until message "1" is in the
        // database.
        AppStandIns.until(() -> DBManager.getInstance().getMessageById("1").size() == 1);
        assertEquals("升级", DBManager.getInstance().getMessageById("1").get(0).getTitle());
    }

    @Test
    public void smsLoginPageStoresNothing() throws Exception {
        login("goPageBySms");
        // goPageBySms still answers OK inside login, yet no account key is written.
        assertNull(DoveSP.getInstance().get("key_logined_account"));
    }

    @Test
    public void accountIsTheDisplayNameOfTheLogin() throws Exception {
        FacadeActivity page = login("loginByTgt");
        assertEquals("{\"accountname\":\"张三\"}",
                PageCalls.exec(page, "CubeAccountPlugin", "getAccount", "[]").next().getStrMessage());
    }
}
