/*
 * Reads and writes one boolean setting at a time in the context's default shared preferences;
 * writes use commit(), which is synchronous, so a read straight after a write sees the new value.
 */
package com.selnotro.chameleon.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 布尔设置项, kept in the app's default preferences.
 */
public final class PreferencesUtil {

	public static void setBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
