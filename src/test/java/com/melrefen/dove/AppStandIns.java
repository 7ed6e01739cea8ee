package com.melrefen.dove;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.webkit.WebView;

import com.drabera.mobile.android.frameworks.service.MdmStandIn;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.store.core.MutilDBSupport;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.cordova.PageCalls;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.DoveRestServer;
import standin.UpdateServer;

/**
 * Runs the dove REST and update stand-ins around each test, on the ports the settings name, and
 * starts each test as a new app process would: without the process-wide managers of the last one.
 */
public class AppStandIns extends ExternalResource {
    public DoveRestServer rest;
    public UpdateServer update;

    @Override
    protected void before() throws Exception {
        rest = new DoveRestServer(URI.create(System.getProperty("dove.domain")).getPort());
        update = new UpdateServer(URI.create(System.getProperty("chameleon.server")).getPort());
        DBManager.destroy();
        for (Class<?> c : new Class<?>[] { DoveSP.class, ApiManager.class, LoginHandler.class, CubeApplication.class }) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        Field helpers = MutilDBSupport.class.getDeclaredField("helpers");
        helpers.setAccessible(true);
        ((Map<?, ?>) helpers.get(null)).clear();
        CubeApplication.getInstance(RuntimeEnvironment.getApplication());
    }

    @Override
    protected void after() {
        rest.stop();
        update.stop();
        DBManager.destroy();
    }

    /** Runs the main looper until done holds, for at most thirty seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        MdmStandIn.until(done);
    }

    /** Whether the app's background tasks are done. */
    public static boolean tasksDone() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // A task that the serial executor hands to a new pool thread is not counted active until
        // that thread runs it; the serial executor holds it as active from the start.
        synchronized (AsyncTask.SERIAL_EXECUTOR) {
            try {
                Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
                active.setAccessible(true);
                if (active.get(AsyncTask.SERIAL_EXECUTOR) != null) {
                    return false;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty();
    }

    /** Asserts that the notification shows the text and opens the main page on the message. */
    public static void assertOpensMessage(Notification notification, String text, String gid, String id) {
        assertEquals(text, notification.extras.getString(Notification.EXTRA_TEXT));
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(FacadeActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("goToNotificationPage", false));
        assertEquals(text, open.getStringExtra("notificationContent"));
        assertEquals(gid, open.getStringExtra("extend"));
        assertEquals(id, open.getStringExtra("messageId"));
    }

    /** The main page opened with this intent (null: from the launcher), its start page loaded. */
    public static FacadeActivity page(Intent intent) {
        FacadeActivity page = Robolectric.buildActivity(FacadeActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PageCalls.loaded(page);
        return page;
    }

    /** The URL the main page's web view was given last (the page has loaded it). */
    public static String loadedUrl(FacadeActivity page) {
        shadowOf(Looper.getMainLooper()).idle();
        PageCalls.loaded(page);
        return shadowOf((WebView) page.getParentFragment().getView()).getLastLoadedUrl();
    }
}
