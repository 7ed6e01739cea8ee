package com.selnotro.chameleon;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.melrefen.dove.android.crash.CrashSenderFactory;
import com.selnotro.chameleon.event.EventBus;
import com.selnotro.chameleon.phone.modules.CubeApplication;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

/**
 * The app's Application: crash reports go through ACRA to CrashSenderFactory's sender, then the
 * platform's handler ends the app; it keeps the shared preferences, the UI handler, the open
 * activities and this app's CubeApplication.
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

	/** The app's open activities; popActivity finishes one. */
	public static class ActivityManager {
		private final List<Activity> activities = new ArrayList<Activity>();

		public synchronized void pushActivity(Activity activity) {
			activities.add(activity);
		}

		public synchronized void popActivity(Activity activity) {
			activities.remove(activity);
			activity.finish();
		}
	}
}
