package com.ixrenix.apaas.flylog.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread that runs FlyLog's work in order.
 */
public class WorkThread {
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public static void queue(Runnable task) {
        worker.execute(task);
    }
}
