/*
 * Process-wide singleton for loading images, backed by an IImageCache that defaults to
 * DefaultImageCache. On construction it builds a named pool in ThreadPoolManager. Memory lookup
 * goes to the cache. Network loading opens an HttpURLConnection with fixed timeouts and decodes
 * the body with BitmapFactory, blocking the caller. The methods lock, unlock and restore switch
 * two load flags under mLoadLock. CallBackRunnable carries a result to an
 * AsyncImageLoadedCallBack.
 */
package com.selnotro.chameleon.imagemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public class AsyncImageManager {

	private static AsyncImageManager sInstance = null;

	

	public static interface AsyncImageLoadedCallBack {
		void imageLoaded(Bitmap imageBitmap, String imgUrl);
	}

	private static final int THREAD_POOL_COREPOOL_SIZE = 1;

	private static final int THREAD_POOL_MAXIMUMPOOL_SIZE = 3;

	private static final long THREAD_POOL_KEEPALIVE_TIME = 20;

	private static final String THREAD_POOL_MANAGER_NAME = "asyncimagemanager_threadPoolManager";

	private static final int READ_TIME_OUT = 30000;

	private static final int CONNECT_TIME_OUT = 10000;

	private ThreadPoolManager mThreadPoolManager = null;

	/**
	 * Handler() binds to the Looper of the thread that builds the singleton, so the first
	 * getInstance must happen on a thread with a Looper.
	 */
	private Handler mHandler = new Handler();

	private IImageCache mImageCache = null;

	private boolean mIsFirstLoad = true;

	private boolean mIsAllowLoad = true;

	private int mLimitStart = 0;

	private int mLimitEnd = 0;

	private byte[] mLoadLock = new byte[0];

	private AsyncImageManager() {
		this(null);
	}

	private AsyncImageManager(IImageCache iImageCache) {
		mImageCache = iImageCache;
		if (mImageCache == null) {
			mImageCache = new DefaultImageCache();
		}
		// The pool has 1 core thread, grows to at most 3, and lets extra threads idle 20 seconds
		// before they end.
		ThreadPoolManager.buildInstance(THREAD_POOL_MANAGER_NAME,
				THREAD_POOL_COREPOOL_SIZE, THREAD_POOL_MAXIMUMPOOL_SIZE,
				THREAD_POOL_KEEPALIVE_TIME, TimeUnit.SECONDS, false);
		mThreadPoolManager = ThreadPoolManager
				.getInstance(THREAD_POOL_MANAGER_NAME);
	}

	public static AsyncImageManager getInstance() {
		return buildInstance(null);
	}

	/**
	 * The cache argument only counts on the first call. Later calls return the existing instance
	 * and ignore it.
	 */
	public static synchronized AsyncImageManager buildInstance(
			IImageCache iImageCache) {
		if (sInstance == null) {
			sInstance = new AsyncImageManager(iImageCache);
		}
		return sInstance;
	}


	public Bitmap loadImgFromMemery(String imgUrl) {
		// A null or empty URL returns null without touching the cache.
		return !TextUtils.isEmpty(imgUrl) ? mImageCache.get(imgUrl) : null;
	}


	/**
	 * Runs on the calling thread. An OutOfMemoryError, a timeout or any other exception yields a
	 * null bitmap. The stream and connection are released in finally either way.
	 */
	public Bitmap loadImgFromNetwork(String imgUrl) {
		InputStream in = null;
		HttpURLConnection urlConn = null;
		Bitmap bitmap = null;
		try {
			urlConn = createURLConnection(imgUrl);
			in = (InputStream) urlConn.getContent();
			if (in != null) {
				bitmap = BitmapFactory.decodeStream(in);
			}
		} 
		catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (urlConn != null) {
				urlConn.disconnect();
			}
		}
		return bitmap;
	}

	public HttpURLConnection createURLConnection(String imgUrl) throws Exception {
			// openConnection does not connect yet. The timeouts apply when getContent later
			// triggers the request: 10 s to connect and 30 s per read.
			URL url = new URL(imgUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setConnectTimeout(CONNECT_TIME_OUT);
			urlConn.setReadTimeout(READ_TIME_OUT);
			return urlConn;
	}


	/**
	 * Clears the cache and drops the instance, so the next getInstance builds a new manager.
	 */
	public static synchronized void onDestory() {
		if (sInstance != null) {
			sInstance.clear();
			sInstance = null;
		}
	}

	public void clear() {
		if (mImageCache != null) {
			mImageCache.clear();
		}
	}

	public void removeAllTask() {
		mThreadPoolManager.removeAllTask();
	}


	/**
	 * Resets both flags to true without notifying waiters, unlike unlock.
	 */
	public void restore() {
		synchronized (mLoadLock) {
			mIsAllowLoad = true;
			mIsFirstLoad = true;
		}
	}


	/**
	 * Also clears mIsFirstLoad, so a later unlock reopens loading but leaves the first-load state
	 * off until restore.
	 */
	public void lock() {
		synchronized (mLoadLock) {
			mIsAllowLoad = false;
			mIsFirstLoad = false;
		}
	}


	public void unlock() {
		synchronized (mLoadLock) {
			mIsAllowLoad = true;
			// Wakes any threads waiting on mLoadLock after loading is allowed again.
			mLoadLock.notifyAll();
		}
	}


	/**
	 * Only stores the bounds. Nothing checks that start is at most end.
	 */
	public void setLimitPosition(int startPosition, int endPosition) {
		mLimitStart = startPosition;
		mLimitEnd = endPosition;
	}

	public void setImageCache(Bitmap bitmap, String key) {

		if (mImageCache != null) {
			mImageCache.set(key, bitmap);
		}
	}


 	public void recycleImage(String key) {
 		if (key == null) {
 			return;
 		}
 		
 		if(mImageCache != null)
 		{
 			mImageCache.recycle(key);
 		}
 				
 		return;
 	}


	/**
	 * Bundles a bitmap and its URL so the callback can run later as a Runnable. The bitmap may be
	 * null when loading failed.
	 */
	public static class CallBackRunnable implements Runnable {

		private Bitmap mBitmap = null;

		private AsyncImageLoadedCallBack mCallBack = null;

		private String mImgUrl = null;

		CallBackRunnable(Bitmap imageBitmap, AsyncImageLoadedCallBack callBack,
				String imgUrl) {
			mBitmap = imageBitmap;
			mCallBack = callBack;
			mImgUrl = imgUrl;
		}

		@Override
		public void run() {
			if (mCallBack != null) {
				mCallBack.imageLoaded(mBitmap, mImgUrl);
			}
		}
	}
}
