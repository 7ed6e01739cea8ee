package com.selnotro.chameleon.phone.modules.task;

import android.app.ProgressDialog;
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
 * 文件下载任务. execute(url, file name, storage, folder): storage "PRIVATE" keeps the file under
 * the package path, anything else under the app's external files; folder is a sub folder there
 * ("" for none). Progress is published in percent; the task ends in doPostExecute(file path) or
 * doHttpFail(error).
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, String> {

	protected final Context context;
	private boolean showProgressDialog = true;
	private boolean needProgressDialog = true;
	private boolean lockScreen = false;
	private ProgressDialog progressDialog;
	private Exception error;

	public DownloadFileAsyncTask(Context context) {
		this.context = context;
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	public void setNeedProgressDialog(boolean needProgressDialog) {
		this.needProgressDialog = needProgressDialog;
	}

	/** A locked screen: the progress dialog cannot be cancelled. */
	public void setLockScreen(boolean lockScreen) {
		this.lockScreen = lockScreen;
	}

	@Override
	protected void onPreExecute() {
		ThreadPlatformUtils.addTask2List(this);
		if (needProgressDialog && showProgressDialog) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(!lockScreen);
			progressDialog.show();
		} else {
			doPreExecuteWithoutDialog();
		}
	}

	public void doPreExecuteWithoutDialog() {
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			String base = "PRIVATE".equals(params[2]) ? URL.getPackagePath(context)
					: context.getExternalFilesDir(null).getAbsolutePath();
			File dir = new File(base, params[3]);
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
	protected void onProgressUpdate(Integer... values) {
		if (progressDialog != null) {
			progressDialog.setProgress(values[0]);
		}
	}

	@Override
	protected void onPostExecute(String outfile) {
		ThreadPlatformUtils.finishTask(this);
		if (error != null) {
			doHttpFail(error);
		} else {
			doPostExecute(outfile);
		}
	}

	protected void doPostExecute(String outfile) {
		dismissDialog();
	}

	protected void doHttpFail(Exception e) {
		LogUtil.e("DownloadFileAsyncTask", "download failed", e);
		dismissDialog();
	}

	private void dismissDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
