/*
 * Writes info-level messages to logcat under the framework's shared tag.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.util.Log;

import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;

/**
 * 框架日志
 */
public class MyLog {

	public static void i(String msg) {
		Log.i(HNADictionary.TAG, msg);
	}
}
