package com.selnotro.chameleon.phone.modules.task;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 后台任务登记: the tasks that are running now.
 */
public class ThreadPlatformUtils {

	private static final List<AsyncTask<?, ?, ?>> taskList = Collections.synchronizedList(new ArrayList<AsyncTask<?, ?, ?>>());

	/** Module downloads started without asking (CubeModuleOperatorPlugin). */
	private static int autoDownloadTaskCount = 0;

	public static void addTask2List(AsyncTask<?, ?, ?> task) {
		taskList.add(task);
	}

	public static void finishTask(AsyncTask<?, ?, ?> task) {
		taskList.remove(task);
	}

	public static synchronized void addAutodownLoadTaskCout() {
		autoDownloadTaskCount++;
	}
}
