/*
 * Adds one to the failure count shared through ExceptionHelper and logs it as a CLIENT-layer REG
 * line through IPushTracer.se.
 */
package com.ixrenix.ipush.core.exp;

import com.ixrenix.ipush.core.data.IPush4LogAction;

/**
 * Records a failed MQTT connect attempt.
 */
public class ConnectFailureHandler {

    public static void onConnectFailed() {
        ExceptionHelper.connectFailures++;
        // The count shown is the total since ExceptionHelper.reset last ran.
        IPushTracer.se("ConnectFailureHandler", IPush4LogHandler.makeClientLog("ConnectFailureHandler", IPush4LogAction.REG,
                "connect failed, failures since last error report: " + ExceptionHelper.connectFailures));
    }
}
