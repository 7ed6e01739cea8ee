package com.selnotro.chameleon.phone.modules.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 文件下载任务. execute(url, file name, storage, folder): the file is kept under the package path
 * ("PRIVATE", the one storage its caller uses), in the sub folder ("" for none). Progress is
 * published in percent; the task ends in doPostExecute(file path) or doHttpFail(error). It shows
 * no progress dialog: its one caller (HotFixCheckTask) turns the dialog off and shows progress
 * itself, so the dialog setters keep nothing.
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {

	protected final Context context;
	private Exception error;

	public DownloadFileAsyncTask(Context context) {
		this.context = context;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
	}

	public void setNeedProgressDialog(boolean needProgressDialog) {
	}

	public void setLockScreen(boolean lockScreen) {
	}

	@Override
	protected void onPreExecute() {
		doPreExecuteWithoutDialog();
	}

	public void doPreExecuteWithoutDialog() {
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			File dir = new File(URL.getPackagePath(context), params[3]);
			dir.mkdirs();
			File file = new File(dir, params[1]);
			HttpURLConnection conn = HttpUtil.openHttpURLConnection(params[0]);
			conn.connect();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: status code " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				long total = 0;
				for (int n; (n = in.read(buf)) != -1;) {
					out.write(buf, 0, n);
					total += n;
					if (length > 0) {
						publishProgress((int) (total * 100 / length));
					}
				}
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(String outfile) {
		if (error != null) {
			doHttpFail(error);
		} else {
			doPostExecute(outfile);
		}
	}

	protected void doPostExecute(String outfile) {
	}

	protected void doHttpFail(Exception e) {
		LogUtil.e("DownloadFileAsyncTask", "download failed", e);
	}
}
