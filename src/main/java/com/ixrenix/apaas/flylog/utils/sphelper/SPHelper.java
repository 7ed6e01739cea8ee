/*
 * Reads and writes strings in private preferences files of ApplicationContext.context. That field
 * must be set before any call, or prefs throws NullPointerException.
 */
package com.ixrenix.apaas.flylog.utils.sphelper;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrenix.apaas.flylog.utils.ApplicationContext;

import java.util.function.Consumer;

/**
 * SharedPreferences of the FlyLog application context.
 */
public class SPHelper {

    public static String getString(String file, String key, String defValue) {
        return prefs(file).getString(key, defValue);
    }

    public static void putString(String file, String key, String value) {
        // commit writes synchronously, so a following getString sees the value.
        prefs(file).edit().putString(key, value).commit();
    }

    /**
     * The edits are committed together.
     */
    public static void put(String file, Consumer<SharedPreferences.Editor> edits) {
        SharedPreferences.Editor editor = prefs(file).edit();
        edits.accept(editor);
        // If the consumer throws, commit is never reached and none of its edits are written.
        editor.commit();
    }

    private static SharedPreferences prefs(String file) {
        return ApplicationContext.context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }
}
