/*
 * Shows the main page and checks the update server for a newer app build, both when the page is
 * created and on each new intent that carries isManualCheck. CheckUpdateTask sends the current
 * build from a background thread. It then compares the server's answer on the UI thread and ends
 * in a toast, a confirmation dialog, or, with forceUpdate, a direct call to downloadUpdate. A
 * newer release is packed into a CubeApplication holding its build, download URL and record id.
 * downloadUpdate hands that object to DownloadUpdateActivity as an intent extra.
 */
package com.selnotro.chameleon.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.melrefen.dove.android.activity.MainActivity;
import com.melrefen.dove.android.parser.json.AppUpdateParser;
import com.melrefen.dove.android.pojo.AppUpdatePo;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.update.DownloadUpdateActivity;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaWebView;

/**
 * The main page. Started with isManualCheck it asks the update server for a newer build of the
 * app; one is offered in a dialog, or downloaded at once with forceUpdate.
 */
public class FacadeActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkUpdate(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// An activity that is already running gets later intents here instead of in onCreate, so a
		// repeated manual check still runs.
		checkUpdate(intent);
	}

	/** The page's web view. */
	public CordovaWebView getParentFragment() {
		return appView;
	}

	private void checkUpdate(Intent intent) {
		if (intent.getBooleanExtra("isManualCheck", false)) {
			new CheckUpdateTask(this, intent.getBooleanExtra("forceUpdate", false)).execute();
		}
	}

	void downloadUpdate(CubeApplication newApplication) {
		Intent intent = new Intent(this, DownloadUpdateActivity.class);
		intent.putExtra(DownloadUpdateActivity.INTENT_NEW_APPLICATION, newApplication);
		startActivity(intent);
	}

	static class CheckUpdateTask extends AsyncTask<Void, Void, AppUpdatePo> {
		/**
		 * The weak reference lets a closed activity be collected while the request is still
		 * running; onPostExecute then finds null and returns.
		 */
		private final WeakReference<FacadeActivity> activity;
		private final boolean forceUpdate;
		private final int currentBuild;
		private Exception error;

		CheckUpdateTask(FacadeActivity activity, boolean forceUpdate) {
			this.activity = new WeakReference<FacadeActivity>(activity);
			this.forceUpdate = forceUpdate;
			// The build is read once in the constructor, so the query and the later comparison use
			// the same value.
			this.currentBuild = CubeApplication.getInstance(activity).getBuild();
		}

		@Override
		protected AppUpdatePo doInBackground(Void... params) {
			try {
				Map<String, String> query = new HashMap<String, String>();
				query.put("build", String.valueOf(currentBuild));
				String json = HttpUtil.doGet(query, URL.checkUpdateUrl);
				return new AppUpdateParser().parser(json).getResult();
			} catch (Exception e) {
				LogUtil.e("VersionUpdate", "检查更新失败", e);
				// onPostExecute sees this field because it runs after doInBackground returns; a
				// non-null value ends the check with a failure toast.
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(AppUpdatePo update) {
			final FacadeActivity facade = activity.get();
			if (facade == null || facade.isFinishing()) {
				return;
			}
			if (error != null) {
				Toast.makeText(facade, "检查更新失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// A missing result, or a build no higher than the installed one, counts as up to date.
			// With currentBuild 12, a server build of 12 shows the toast and 13 goes on.
			if (update == null || update.getBuild() <= currentBuild) {
				Toast.makeText(facade, "当前已是最新版本", Toast.LENGTH_SHORT).show();
				return;
			}
			final CubeApplication newApplication = new CubeApplication();
			newApplication.setBuild(update.getBuild());
			newApplication.setDownloadUrl(update.getUrl());
			newApplication.setRecordId(update.getId());
			if (forceUpdate) {
				facade.downloadUpdate(newApplication);
				return;
			}
			new AlertDialog.Builder(facade).setTitle("版本更新")
					.setMessage("发现新版本 " + update.getVersion() + "\n" + update.getDescription())
					.setPositiveButton("更新", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							facade.downloadUpdate(newApplication);
						}
					}).setNegativeButton("以后再说", null).show();
		}
	}
}
