/*
 * Runs one SOAP request off the main thread: checks connectivity, posts the request's SoapBody to
 * its URL through HttpUtil and hands the reply to req.read, reporting failures through
 * publishProgress with code -1.
 */
package com.drabera.mobile.android.frameworks.service.net;

import android.content.Context;

import com.drabera.mobile.android.frameworks.service.AbstractCallBack;
import com.drabera.mobile.android.frameworks.service.util.HNAUtil;

public class SoapAsyncTask extends BaseAsyncTask {

	public SoapAsyncTask(Context context, AbstractCallBack.OnUICallback onUICallback) {
		super(context, onUICallback);
	}

	@Override
	protected AbstractRequest doInBackground(AbstractRequest... params) {
		AbstractRequest req = params[0];
		try {

			// This runs before the null-request test, so an offline device reports a network error
			// even without a request.
			if (!HNAUtil.isNetWorkAvailable(context)) {
				throw new ErrorMsg("network");
			}

			if (req == null) {
				if (!this.isCancelled()) {
					this.cancel(true);
				}
				return null;
			}

			String url = req.getUrl();

			if (url == null) {
				if (!this.isCancelled()) {
					this.cancel(true);
				}
				return req;
			}

			SoapBody body = req.getSoap();

			if (body != null) {
				String result = HttpUtil.getInst().getStringBySoap(url, body,
						null);
				req.read(result);
			} else {
				publishProgress(-1, new ErrorMsg("network.soap.params"));
			}
		} catch (ErrorMsg er) {
			// Network errors become a plain network ErrorMsg; others are passed on as text, and
			// the task is cancelled either way.
			if (er.isNetWorkError()) {
				er = new ErrorMsg("network");
				publishProgress(-1, er);
			} else {
				publishProgress(-1, er.toString());
			}
			this.cancel(true);
		}
		return req;
	}
}
