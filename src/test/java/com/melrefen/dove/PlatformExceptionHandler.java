package com.melrefen.dove;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * The host's part of a crash: Android's runtime handles an uncaught exception last, after the
 * app's handlers (ACRA hands on to it). Under Robolectric it prints the exception, so that a crash
 * in one test's background thread ends neither the test JVM nor the other tests.
 */
public class PlatformExceptionHandler extends RunListener {

    @Override
    public void testRunStarted(Description description) {
        install();
    }

    /** The last crash, the app's process end. */
    public static volatile Throwable crash;

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            crash = e;
            System.out.println("the app crashed in " + thread.getName() + ": " + e);
            e.printStackTrace();
        });
    }
}
