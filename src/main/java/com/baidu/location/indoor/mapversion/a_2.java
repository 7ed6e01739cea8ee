package com.baidu.location.indoor.mapversion;

/**
 * The step detector's second heading source. b() tells whether it is running, c() hands out its
 * heading data (c()[0] is the heading in degrees, NaN while it has none) and a() stops it.
 */
public class a_2 {
    private static boolean a;
    private static double[] b = {Double.NaN};

    public static synchronized boolean b() {
        return a;
    }

    public static synchronized double[] c() {
        return b.clone();
    }

    public static synchronized void a() {
        a = false;
        b = new double[]{Double.NaN};
    }
}
