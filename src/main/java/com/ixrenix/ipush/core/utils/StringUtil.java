/*
 * Reads and writes string and boolean values in SharedPreferences files chosen by name per call,
 * and reads one manifest meta-data value as text. INSTANCE is shared by all callers and keeps no
 * state, so every method fetches the preferences again by file name in private mode. Writes use
 * commit, which finishes the disk write before the call returns.
 */
package com.ixrenix.ipush.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.Map;

/**
 * Key-value storage in named SharedPreferences files, and the app's manifest meta-data.
 */
public class StringUtil {
    public static final StringUtil INSTANCE = new StringUtil();

    /**
     * Private, so INSTANCE is the only instance.
     */
    private StringUtil() {
    }

    public boolean getBoolean(Context context, String file, String key, Boolean defValue) {
        // defValue is unboxed for getBoolean, so it must not be null.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public String getString(Context context, String file, String key, String defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public void putString(Context context, String file, String key, String value) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }

    public Map<String, ?> getAll(Context context, String file) {
        // Every entry of the file, with whatever value type it was stored as.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getAll();
    }

    public void putAll(Context context, String file, Map<String, String> values) {
        // All puts go through one editor, so the whole map lands in a single commit; an empty map
        // changes nothing.
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.commit();
    }

    public void remove(Context context, String file, String key) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().remove(key).commit();
    }

    public void removeAll(Context context, String file, List<String> keys) {
        // Same single-commit pattern as putAll, for removals; keys not present are no-ops.
        SharedPreferences.Editor editor = context.getSharedPreferences(file, Context.MODE_PRIVATE).edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }

    /**
     * The value as text, or null when the application has no such meta-data.
     */
    public String getMetaData(Context context, String key) {
        try {
            // GET_META_DATA is needed, or metaData comes back null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData != null ? info.metaData.get(key) : null;
            // Non-text values become their String.valueOf text, e.g. an integer meta-data value of
            // 5 returns "5".
            return value != null ? String.valueOf(value) : null;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup is reported as null, the same as a missing key.
            return null;
        }
    }
}
