package com.ixrenix.ipush.core.exp;

/**
 * Counts the MQTT connect failures since the SDK last reported an error.
 */
public class ExceptionHelper {
    public static volatile int connectFailures = 0;

    public static void reset() {
        connectFailures = 0;
    }
}
