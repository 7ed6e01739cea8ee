/*
 * Holds the background task that unpacks a downloaded hot fix. On success it records the hot fix's
 * build in CubeApplication under the empty module identifier.
 */
package com.selnotro.chameleon.phone.modules.task;

import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.update.HotFixActivity;
import com.selnotro.chameleon.util.Preferences;
import com.selnotro.chameleon.util.ZipUtils;

import java.io.File;

public class UnZipHotFixFileTask {

	/**
	 * Unpacks the downloaded www.zip of the package path into its www folder and records the
	 * hot fix's build as installed.
	 */
	public static class UnZipHotFixFileTaskInner extends AsyncTask<Void, Void, Boolean> {

		private final Context context;

		public UnZipHotFixFileTaskInner(HotFixActivity hotFixActivity) {
			// Only the application context is kept, so the task does not hold on to the activity
			// while it runs.
			this.context = hotFixActivity.getApplicationContext();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String packagePath = URL.getPackagePath(context);
			File zip = new File(packagePath, "www.zip");
			boolean unzipped = ZipUtils.unZipFile(zip.getAbsolutePath(), packagePath + "/www");
			// The zip is deleted whether or not unpacking worked, so a failed attempt needs a new
			// download.
			zip.delete();
			if (unzipped) {
				// The recorded build comes from the hot-fix build saved in Preferences, not from
				// the zip itself.
				CubeApplication.getInstance(context).saveInstalledModuleBuildNo("",
						Preferences.getHotFixBuild(Application.sharePref));
			}
			return unzipped;
		}
	}
}
