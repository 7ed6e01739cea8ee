package com.melrefen.dove.android.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.melrefen.dove.AppStandIns;

import java.lang.reflect.Field;
import java.util.Map;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashSenderTest {
    @Rule
    public AppStandIns standIns = new AppStandIns();

    @Test
    public void crashIsReportedWithTheAccountToTheCrashUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // ACRA is set up once a process; this test's process is the app created for it.
        for (String name : new String[] { "mApplication", "configProxy", "errorReporterSingleton" }) {
            Field f = ACRA.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
        ACRA.init(app);
        // The account goes into the dove-data.sp preferences before the exception is reported, and
        // the test expects it to come back as accountId in the report.
        app.getSharedPreferences("dove-data.sp", 0).edit().putString("key_crash_logined_account", "u1001").commit();
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        // Reporting the exception only queues a service start here, so the test starts
        // SenderService itself with that intent to make the send run inside the test.
        Intent send = shadowOf(app).getNextStartedService();
        assertEquals(SenderService.class.getName(), send.getComponent().getClassName());
        Robolectric.buildService(SenderService.class, send).create().startCommand(0, 1);
        // ACRA deletes the report once it is sent.
        AppStandIns.until(() -> !standIns.rest.crashReports().isEmpty() && app.getDir("ACRA-approved", 0).list().length == 0);
        Map<String, String> report = standIns.rest.crashReports().get(0);
        assertEquals("u1001", report.get("accountId"));
        assertEquals("0", report.get("platform"));
        assertEquals("com.melrefen.dove", report.get("packageName"));
        assertTrue(report.get("stackTrace").contains("IllegalStateException: boom"));
    }
}
