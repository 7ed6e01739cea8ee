/*
 * Static wrappers over android.util.Log, one for each level. The single-argument info form uses
 * the fixed tag "chameleon".
 */
package com.selnotro.chameleon.util;

import android.util.Log;

/**
 * 日志工具: hands each line on to android.util.Log; the one-argument forms use the default tag.
 */
public final class LogUtil {

	public static final String TAG = "chameleon";

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null", so Log never receives null as
		// the message.
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
