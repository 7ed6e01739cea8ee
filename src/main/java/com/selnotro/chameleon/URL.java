package com.selnotro.chameleon;

import android.content.Context;

/**
 * 服务器地址与本地包路径
 */
public class URL {

	/**
	 * The hot-fix and app-update server. The system property "chameleon.server" points it at
	 * another server (the stand-in on this machine when the app is started or tested).
	 */
	public static final String SERVER = System.getProperty("chameleon.server", "https://update.example");
	public static final String appId = "com.melrefen.dove";
	/** 热修复检查 */
	public static final String checkHotFixUpdateUrl = SERVER + "/hotfix/check";
	/** 应用版本检查; doGet appends its parameters after this query. */
	public static final String checkUpdateUrl = SERVER + "/update/check?appId=" + appId;
	/** 安装包下载次数; doGet appends its parameters after this query. */
	public static final String updateDownloadCntUrl = SERVER + "/update/count?appId=" + appId;
	/** 模块列表 */
	public static final String syncModuleUrl = SERVER + "/module/list?appId=" + appId;
	/** 主页面 */
	public static final String PHONE_LOGIN_URL = "file:///android_asset/www/index.html";

	/** Where hot fixes and downloads are kept: the app's private files folder. */
	public static String getPackagePath(Context context) {
		return context.getFilesDir().getAbsolutePath();
	}
}
