/*
 * JUnit rule that, before each test, starts a MdmControlServer loaded with the AppKey.xml key file
 * and builds a Robolectric activity to call from, and stops the server after the test. Tests wait
 * for asynchronous work with until, which pumps the main looper while it polls. Answer gathers
 * HNAMobileUtil callbacks, and its await returns once either callback has set a value.
 */
package com.drabera.mobile.android.frameworks.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import server.MdmControlServer;

/** Runs the MDM control-server stand-in around each test, with an activity to call from. */
public class MdmStandIn extends ExternalResource {
    public MdmControlServer server;
    public Activity activity;

    @Override
    protected void before() throws Exception {
        // The path is relative, so it resolves against the working directory, which must be the
        // module directory.
        server = new MdmControlServer(new File("src/main/assets/AppKey.xml")).start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until done holds, for at most thirty seconds. */
    public static void until(BooleanSupplier done) throws InterruptedException {
        // The loop ends when done holds or after 30000 ms. A timeout throws nothing, so the
        // caller's asserts report the failure.
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One last idle runs callbacks posted after the final check, so they finish before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Collects what HNAMobileUtil calls back with. */
    public static class Answer implements HNAMobileUtil.OnResultCallback {
        public String result, code, message, detail;

        @Override
        public void resultCodeCallback(String code, String message, String detail) {
            this.code = code;
            this.message = message;
            this.detail = detail;
        }

        @Override
        public void resultCallback(String result) {
            this.result = result;
        }

        public Answer await() throws InterruptedException {
            // A plain result or a result code ends the wait, whichever arrives first.
            until(() -> result != null || code != null);
            return this;
        }
    }
}
