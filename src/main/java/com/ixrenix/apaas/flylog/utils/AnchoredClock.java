package com.ixrenix.apaas.flylog.utils;

/**
 * Wall-clock time with nanosecond steps: the epoch time at start plus the monotonic time since.
 */
public class AnchoredClock {
    public static final AnchoredClock clock = new AnchoredClock();

    private final long anchorEpochNanos = System.currentTimeMillis() * 1_000_000L;
    private final long anchorNanoTime = System.nanoTime();

    public long getNow() {
        return System.currentTimeMillis();
    }

    public long getNowNS() {
        return anchorEpochNanos + (System.nanoTime() - anchorNanoTime);
    }
}
