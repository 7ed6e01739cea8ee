package com.selnotro.chameleon.util;

import android.content.SharedPreferences;

/**
 * 热修复状态与登录用户的显示名, kept in the preferences the caller hands in (Application.sharePref).
 */
public final class Preferences {

	private static final String HOT_FIX_UPDATE_LIMIT = "hotFixUpdateLimit";
	private static final String MODULE_MAIN_DECOMPRESS = "moduleMainDecompress_";
	private static final String FRIST_MAIN_DECOMPRESS = "fristMainDecompress";
	private static final String HOT_FIX_BUILD = "hotFixBuild";
	private static final String ZH_NAME = "zhName";

	/** "Y" asks the hot-fix server to ignore its release limit on the next check; "N" otherwise. */
	public static String getHotFixUpdateLimit(SharedPreferences sp) {
		return sp.getString(HOT_FIX_UPDATE_LIMIT, "N");
	}

	public static void saveHotFixUpdateLimit(String limit, SharedPreferences sp) {
		sp.edit().putString(HOT_FIX_UPDATE_LIMIT, limit).commit();
	}

	/** Whether the www.zip of the assets has been unpacked for this hot-fix build. */
	public static boolean getModuleMainDecompress(int buildNumber, SharedPreferences sp) {
		return sp.getBoolean(MODULE_MAIN_DECOMPRESS + buildNumber, false);
	}

	public static void saveModuleMainDecompress(int buildNumber, boolean done, SharedPreferences sp) {
		sp.edit().putBoolean(MODULE_MAIN_DECOMPRESS + buildNumber, done).commit();
	}

	public static boolean getFristMainDecompress(SharedPreferences sp) {
		return sp.getBoolean(FRIST_MAIN_DECOMPRESS, false);
	}

	public static void saveFristMainDecompress(boolean frist, SharedPreferences sp) {
		sp.edit().putBoolean(FRIST_MAIN_DECOMPRESS, frist).commit();
	}

	/** The build of the hot fix being downloaded; it counts as installed once unpacked. */
	public static int getHotFixBuild(SharedPreferences sp) {
		return sp.getInt(HOT_FIX_BUILD, 0);
	}

	public static void saveHotFixBuild(int buildNumber, SharedPreferences sp) {
		sp.edit().putInt(HOT_FIX_BUILD, buildNumber).commit();
	}

	public static String getZhName(SharedPreferences sp) {
		return sp.getString(ZH_NAME, null);
	}

	public static void saveZhName(String zhName, SharedPreferences sp) {
		sp.edit().putString(ZH_NAME, zhName).commit();
	}
}
