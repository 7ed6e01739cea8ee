package com.drabera.mobile.android.frameworks.service.util;

/**
 * SharedPreferences的文件名与key
 */
public class HNAPreferences {
	/** 保存应用版本的SP文件 */
	public static final String PRE_APP_VERSION = "hna_app_version";
	/** 上次运行的应用版本 */
	public static final String KEY_APP_VERSION = "APP_VERSION";
}
