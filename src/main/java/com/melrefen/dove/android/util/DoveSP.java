package com.melrefen.dove.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's session store, the "dove-data.sp" preferences (CrashSender reads the same file).
 * Process-wide; getInstance returns null until init has run, and later init calls are ignored.
 */
public class DoveSP {

	private static DoveSP instance;
	private final SharedPreferences sp;

	private DoveSP(Context context) {
		sp = context.getSharedPreferences("dove-data.sp", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new DoveSP(context.getApplicationContext());
		}
	}

	public static DoveSP getInstance() {
		return instance;
	}

	public String get(String key) {
		return sp.getString(key, null);
	}

	/** A null value removes the key. */
	public void save(String key, String value) {
		sp.edit().putString(key, value).commit();
	}
}
