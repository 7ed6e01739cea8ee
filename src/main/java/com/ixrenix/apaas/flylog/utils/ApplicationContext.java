package com.ixrenix.apaas.flylog.utils;

import android.content.Context;

/**
 * The application context FlyLog was started with.
 */
public class ApplicationContext {
    public static Context context;
}
