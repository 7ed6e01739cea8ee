package com.selnotro.chameleon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melrefen.dove.android.crash.CrashSenderFactory;
import com.selnotro.chameleon.event.EventBus;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.phone.modules.CubeModule;
import com.selnotro.chameleon.util.FileCopeTool;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.ZipUtils;

import java.io.File;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app's Application: crash reports go through ACRA to CrashSenderFactory's sender, then the
 * platform's handler ends the app; it keeps the shared preferences, the UI handler and this app's
 * CubeApplication.
 */
@ReportsCrashes(reportSenderFactoryClasses = CrashSenderFactory.class, alsoReportToAndroidFramework = true)
public class Application extends android.app.Application {

	public static SharedPreferences sharePref;
	private Handler uiHandler;
	private final ActivityManager activityManager = new ActivityManager();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		ACRA.init(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sharePref = PreferenceManager.getDefaultSharedPreferences(this);
		uiHandler = new Handler(Looper.getMainLooper());
		CubeApplication.getInstance(this);
		EventBus.registerApp(this);
	}

	public Handler getUIHandler() {
		return uiHandler;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public CubeApplication getCubeApplication() {
		return CubeApplication.getInstance(this);
	}

	/** 安装模块: downloads the module's zip and unpacks it into the package path's www/<identifier>. */
	public void install(CubeModule module) {
		installModule(module, false);
	}

	/** 升级模块: as install, the module's old files removed once the new zip is here. */
	public void upgrade(CubeModule module) {
		installModule(module, true);
	}

	/** The module's build is recorded in CubeApplication once its files are unpacked. */
	private void installModule(final CubeModule module, final boolean replace) {
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				String packagePath = URL.getPackagePath(Application.this);
				File zip = HttpUtil.downloadFile(packagePath + "/modules", module.getDownloadUrl());
				if (zip == null) {
					LogUtil.e("Application", "module " + module.getIdentifier() + " not downloaded");
					return;
				}
				String moduleDir = packagePath + "/www/" + module.getIdentifier();
				if (replace) {
					FileCopeTool.deleteFolder(moduleDir);
				}
				if (ZipUtils.unZipFile(zip.getAbsolutePath(), moduleDir)) {
					getCubeApplication().saveInstalledModuleBuildNo(module.getIdentifier(), module.getBuild());
				}
				zip.delete();
			}
		});
	}

	/** The app's activities: popActivity finishes one; nothing reads the pushed ones. */
	public static class ActivityManager {
		public void pushActivity(Activity activity) {
		}

		public void popActivity(Activity activity) {
			activity.finish();
		}
	}
}
