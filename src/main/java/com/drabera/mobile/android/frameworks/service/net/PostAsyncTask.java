/*
 * Same flow as OldPostAsyncTask, but for PostBody. After a connectivity check, the first request's
 * PostBody is posted to its url through getStringByPost, and the reply (an empty string on
 * failure) goes to req.read. A null request or url cancels the task. A missing body publishes
 * network.soap.params with -1. Caught ErrorMsgs are published as a plain network error or as their
 * toString, and then the task is cancelled.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.content.Context;

import com.drabera.mobile.android.frameworks.service.AbstractCallBack;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

public class PostAsyncTask extends BaseAsyncTask {

	public PostAsyncTask(Context context, AbstractCallBack.OnUICallback callback) {
		super(context, callback);
	}

	@Override
	protected AbstractRequest doInBackground(final AbstractRequest... reqs) {
		final AbstractRequest req = reqs[0];
		try {
			if (!HNAUtil.isNetWorkAvailable(context)) {

				throw new ErrorMsg("network");

			} else {

				if (req == null) {

					if (!isCancelled())
						cancel(true);
					return req;

				} 
				String url = req.getUrl();

				if (url == null) {

					if (!isCancelled())
						cancel(true);
					return req;
				} 
				
				PostBody post = req.getPost();
				if (post != null) {
					String val = HttpUtil.getInst().getStringByPost(url,post);
					req.read(val);
				} else {
					publishProgress(-1, new ErrorMsg(
							"network.soap.params"));

				}
			}
		} catch (ErrorMsg e) {
			if (e.isNetWorkError()) {
				publishProgress(-1, new ErrorMsg("network"));
			} else {
				publishProgress(-1, e.toString());
			}
			cancel(true);
		}

		return req;

	}

}
