/*
 * Runs one GET request in the background: it checks the network, fetches the URL's response text
 * through HttpUtil, and passes it to request.read for parsing. Failures are reported as progress
 * value -1, which triggers the callback's onCancel, and the task is then cancelled so onGetResult
 * does not fire.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.content.Context;

import com.drabera.mobile.android.frameworks.service.AbstractCallBack;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

/**
 * GET方式的异步网络请求封装
 * 
 * @Discription:GetAsyncTask
 * @Name : com.drabera.mobile.android.frameworks.service.net.GetAsyncTask.java
 */
public class GetAsyncTask extends BaseAsyncTask {
	public GetAsyncTask(Context context, final AbstractCallBack.OnUICallback callback) {
		super(context, callback);
	}

	@Override
	protected AbstractRequest doInBackground(AbstractRequest... requests) {
		// Only the first request passed to execute is handled.
		AbstractRequest request = requests[0];
		try {
			if (!HNAUtil.isNetWorkAvailable(context)) {
				throw new ErrorMsg("network");
			}
			if (request == null) {
				// Cancelling here means the callback gets neither a result nor onCancel, because
				// no progress is published.
				cancel(true);
				return request;
			}
			String url = request.getUrl();
			if (url == null) {
				cancel(true);
				return request;
			}
			String ret = HttpUtil.getInst().getString(context, url, null);
			request.read(ret);
		} catch (ErrorMsg e) {
			if (e.isNetWorkError()) {
				// publishProgress must come before cancel(true), since AsyncTask drops progress
				// published after cancellation and the callback would then never hear of the
				// error.
				publishProgress(-1, new ErrorMsg("network"));
			} else {
				publishProgress(-1, e.toString());
			}
			cancel(true);
		}
		return request;
	}
}
