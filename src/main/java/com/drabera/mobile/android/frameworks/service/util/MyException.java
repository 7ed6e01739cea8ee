/*
 * Installs one shared handler as the default for uncaught exceptions in every thread. It logs the
 * thread name and stack trace under the framework tag, then passes the exception on to whatever
 * default handler was set before initialize ran.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.util.Log;

import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;

/**
 * 全局未捕获异常处理：记录异常后交给原来的处理器
 */
public class MyException implements Thread.UncaughtExceptionHandler {

	private static MyException _inst = new MyException();

	/**
	 * Null when no default handler existed at registration; the exception is then only logged.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static MyException getInstance() {
		return _inst;
	}

	public void initialize(Context context) {
		// 重复注册时不把自己当作原来的处理器
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(HNADictionary.TAG, "未捕获的异常，线程：" + thread.getName(), ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
