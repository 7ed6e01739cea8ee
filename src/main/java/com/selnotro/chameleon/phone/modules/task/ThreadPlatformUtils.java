package com.selnotro.chameleon.phone.modules.task;

import android.os.AsyncTask;

/**
 * 后台任务登记. Nothing in the app reads the register, so the tasks' calls keep nothing.
 */
public class ThreadPlatformUtils {

	public static void addTask2List(AsyncTask<?, ?, ?> task) {
	}

	public static void finishTask(AsyncTask<?, ?, ?> task) {
	}

	public static void addAutodownLoadTaskCout() {
	}
}
