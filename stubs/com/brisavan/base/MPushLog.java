/*
 * Stand-in for the MPush Android SDK (com.brisavan.base): its log, written to the Android log.
 */
package com.brisavan.base;

import android.util.Log;

import com.mpush.api.Logger;

public class MPushLog implements Logger {

    private static final String TAG = "MPush";
    private boolean enabled = true;

    @Override
    public void enable(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void d(String format, Object... args) {
        if (enabled) {
            Log.d(TAG, String.format(format, args));
        }
    }

    @Override
    public void i(String format, Object... args) {
        if (enabled) {
            Log.i(TAG, String.format(format, args));
        }
    }

    @Override
    public void w(String format, Object... args) {
        if (enabled) {
            Log.w(TAG, String.format(format, args));
        }
    }

    @Override
    public void e(Throwable throwable, String format, Object... args) {
        if (enabled) {
            Log.e(TAG, String.format(format, args), throwable);
        }
    }
}
