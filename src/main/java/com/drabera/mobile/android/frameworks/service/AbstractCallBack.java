/*
 * Declares the callback through which an asynchronous request hands back its result, progress and
 * cancellation on the UI thread.
 */
package com.drabera.mobile.android.frameworks.service;

import com.drabera.mobile.android.frameworks.service.net.AbstractRequest;

/**
 * 异步请求的回调
 */
public abstract class AbstractCallBack {

	/**
	 * 在UI线程上收到的请求结果、进度与取消
	 */
	public interface OnUICallback {
		void onGetResult(AbstractRequest request);

		void onProgress(int percent, String progressText);

		void onCancel();
	}
}
