package com.selnotro.chameleon.imagemanager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理: thread pools registered under a name by buildInstance and handed back by
 * getInstance.
 */
public class ThreadPoolManager {

	private static final Map<String, ThreadPoolManager> sManagers = new HashMap<String, ThreadPoolManager>();

	private final ThreadPoolExecutor mExecutor;

	private ThreadPoolManager(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			boolean allowCoreTimeOut) {
		mExecutor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
				new LinkedBlockingQueue<Runnable>());
		mExecutor.allowCoreThreadTimeOut(allowCoreTimeOut);
	}

	/**
	 * Registers a pool under name unless one is already there. Threads above corePoolSize end after
	 * keepAliveTime idle; the core threads too when allowCoreTimeOut is set.
	 */
	public static synchronized void buildInstance(String name, int corePoolSize, int maximumPoolSize,
			long keepAliveTime, TimeUnit unit, boolean allowCoreTimeOut) {
		if (!sManagers.containsKey(name)) {
			sManagers.put(name, new ThreadPoolManager(corePoolSize, maximumPoolSize, keepAliveTime, unit,
					allowCoreTimeOut));
		}
	}

	/**
	 * The pool registered under name, or null.
	 */
	public static synchronized ThreadPoolManager getInstance(String name) {
		return sManagers.get(name);
	}

	/**
	 * Drops the tasks still waiting; running ones finish.
	 */
	public void removeAllTask() {
		mExecutor.getQueue().clear();
	}
}
