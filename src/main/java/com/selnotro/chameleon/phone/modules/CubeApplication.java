package com.selnotro.chameleon.phone.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.selnotro.chameleon.URL;

import java.io.Serializable;

/**
 * 应用信息: this app (getInstance) or a release of it offered by the update server, which is
 * handed to DownloadUpdateActivity. The builds of the installed modules (the hot fix is module "")
 * are kept in the "cube_modules" preferences.
 */
public class CubeApplication implements Serializable {

	private static CubeApplication instance;
	private static Context mContext;

	private String versionName;
	private int build;
	private String downloadUrl;
	private int recordId;

	public static synchronized CubeApplication getInstance(Context context) {
		if (instance == null) {
			mContext = context.getApplicationContext();
			instance = new CubeApplication();
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
				instance.versionName = info.versionName;
				instance.build = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return instance;
	}

	public static Context getmContext() {
		return mContext;
	}

	private static SharedPreferences modules() {
		return mContext.getSharedPreferences("cube_modules", Context.MODE_PRIVATE);
	}

	/** The installed build of a module, 0 when it is not installed. */
	public int getInstalledModuleBuildNo(String identifier) {
		return modules().getInt(identifier, 0);
	}

	public boolean isModuleInstalled(String identifier, int build) {
		return getInstalledModuleBuildNo(identifier) == build;
	}

	public void saveInstalledModuleBuildNo(String identifier, int build) {
		modules().edit().putInt(identifier, build).commit();
	}

	public String getAppKey() {
		return URL.appId;
	}

	public String getVersionName() {
		return versionName;
	}

	public int getBuild() {
		return build;
	}

	public void setBuild(int build) {
		this.build = build;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getRecordId() {
		return recordId;
	}

	public void setRecordId(int recordId) {
		this.recordId = recordId;
	}
}
