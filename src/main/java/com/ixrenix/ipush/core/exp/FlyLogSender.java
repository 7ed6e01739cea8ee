/*
 * Static bridge to the shared FlyLog that IPushTracer.init creates. Debug messages go through
 * logMessage, which drops them while flyLog is still null. Spans go through sendProbe, which hands
 * FlyLog a supplier that returns the same probe.
 */
package com.ixrenix.ipush.core.exp;

import com.ixrenix.apaas.flylog.FlyLog;
import com.ixrenix.apaas.flylog.probe.IProbe;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlyLogSender {
    public static FlyLog flyLog;
    public static void logMessage(@Nullable String tag, @NotNull String msg) {
        if(FlyLogSender.flyLog == null) return;
        FlyLogSender.flyLog.d(tag, msg);
    }

    public static  void sendProbe(IProbe probe) {
        FlyLogSender.flyLog.sendProbeAsync(()->{
            return probe;
        });
    }
}
