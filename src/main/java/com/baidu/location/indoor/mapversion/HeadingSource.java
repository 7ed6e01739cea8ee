package com.baidu.location.indoor.mapversion;

/**
 * The step detector's second heading source. isRunning() tells whether it is running,
 * getHeadingData() hands out its heading data (getHeadingData()[0] is the heading in degrees, NaN
 * while it has none) and stop() stops it.
 */
public class HeadingSource {
    private static boolean running;
    private static double[] headingData = {Double.NaN};

    public static synchronized boolean isRunning() {
        return running;
    }

    public static synchronized double[] getHeadingData() {
        return headingData.clone();
    }

    public static synchronized void stop() {
        running = false;
        headingData = new double[]{Double.NaN};
    }
}
