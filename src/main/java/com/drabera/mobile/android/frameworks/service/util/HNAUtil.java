/*
 * Static helpers for the framework. They cover app version lookups through PackageManager, asset
 * reading, tag-based XML extraction and escaping, and storage, network and screen queries.
 * getPerson reads the last user from a SQLite file on external storage. Encryption and network
 * checks are passed on to ReportBodyUtil and NetWorkUtil. The class has no fields, so no state is
 * kept between calls.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;

import com.drabera.mobile.android.frameworks.service.bean.HNAKey;
import com.drabera.mobile.android.frameworks.service.bean.Person;
import com.drabera.mobile.android.frameworks.service.constant.HNADictionary;
import com.drabera.mobile.android.frameworks.service.net.ReportBodyUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 框架通用工具
 */
public class HNAUtil {

	public static boolean isEmpty(String str) {
		// Only null and the zero-length string count as empty; a string of spaces does not.
		return str == null || str.length() == 0;
	}

	/**
	 * 应用版本名，取不到时为空字符串
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		// Falls back to an empty string when the package lookup fails or no version name is set.
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/**
	 * 应用版本号
	 */
	public static String getAppVersion(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	public static String getSoftwareVersion(Context context) {
		return getAppVersionName(context);
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic package record. NameNotFoundException becomes null,
			// which both version getters turn into an empty string.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * 读取assets中的文本文件，读取失败时返回HNADictionary.FILE_ERROR
	 */
	public static String getFromAssets(String fileName, Context context) {
		try {
			InputStream in = context.getAssets().open(fileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// The loop stops when read returns -1 at end of stream. The bytes are decoded as UTF-8
			// only once at the end, so a multi-byte character split across two buffers stays
			// intact.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			// Any failure, such as a missing asset, returns the FILE_ERROR marker instead of
			// throwing.
			return HNADictionary.FILE_ERROR;
		}
	}

	/**
	 * 取标签内的文本，如&lt;ResultCode&gt;...&lt;/ResultCode&gt;；没有该标签时返回null
	 */
	public static String getXmlValueByLabel(String xml, String label) {
		return getXmlValueByLabel(xml, label, label);
	}

	/**
	 * 取开始标签（可带属性）与结束标签之间的文本；没有时返回null
	 */
	public static String getXmlValueByLabel(String xml, String startLabel, String endLabel) {
		if (xml == null) {
			return null;
		}
		String start = "<" + startLabel + ">";
		int from = xml.indexOf(start);
		// The end tag is searched for only after the start tag, and only the first match of each
		// is used. For <a>x</a><a>y</a> the result is x, and for <a><a>x</a></a> it is <a>x.
		int to = from < 0 ? -1 : xml.indexOf("</" + endLabel + ">", from + start.length());
		return to < 0 ? null : xml.substring(from + start.length(), to);
	}

	/**
	 * 转义后的xml还原为xml
	 */
	public static String formatHtml2Xml(String html) {
		// &amp; is decoded last, so text like &amp;lt; becomes &lt; rather than <.
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&amp;", "&");
	}

	/**
	 * xml转义为可放入另一xml元素的文本
	 */
	public static String formatXml2Html(String xml) {
		// & is escaped first, so the & added by &lt; and &gt; is not escaped twice. Quotes are
		// left unchanged.
		return xml.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String getEncryptParam(HNAKey key, String params) {
		return ReportBodyUtil.getEncryptParam(key, params);
	}

	public static String getDecryptResult(HNAKey key, String data) {
		return ReportBodyUtil.getDecryptResult(key, data);
	}

	/**
	 * 是否已安装该包名的应用
	 */
	public static boolean isInstall(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static List<String> set2List(Set<String> set) {
		return new ArrayList<String>(set);
	}

	public static boolean isNetWorkAvailable(Context context) {
		return NetWorkUtil.isNetWorkAvailable(context);
	}

	/**
	 * SD卡剩余空间，未挂载时为0MB
	 */
	public static String getCardStorage() {
		// Any state other than mounted, including read-only, reports 0MB.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "0MB";
		}
		return getAvailableSize(Environment.getExternalStorageDirectory());
	}

	/**
	 * 内部存储剩余空间
	 */
	public static String getROMStorage() {
		return getAvailableSize(Environment.getDataDirectory());
	}

	private static String getAvailableSize(File dir) {
		StatFs stat = new StatFs(dir.getPath());
		// Integer division rounds down to whole mebibytes: 1,572,864 free bytes gives 1MB.
		return stat.getAvailableBytes() / (1024 * 1024) + "MB";
	}

	/**
	 * 当前网络类型，如WIFI、MOBILE；无网络时为空字符串
	 */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 设备类型名称及其id：大屏为Pad，其余为Phone
	 */
	public static String[] getDevcieName(Context context) {
		int screen = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		// SIZE_MASK isolates the size bits. Large and xlarge map to index 1; small, normal and
		// undefined map to 0. Both arrays are read at that same index.
		int i = screen >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 1 : 0;
		return new String[] { HNADictionary.DEVICE_TYPE[i], HNADictionary.DEVICE_TYPE_ID[i] };
	}

	/**
	 * 上次登录的用户，读自SD卡上助手数据库的用户表；没有时为null
	 */
	public static Person getPerson(Context context) {
		File dbFile = new File(Environment.getExternalStorageDirectory(),
				HNADictionary.DIR_NAME + "/" + HNADictionary.DB_NAME);
		if (!dbFile.exists()) {
			return null;
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile.getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			Cursor cursor = db.query(HNADictionary.TABLE_USER, new String[] { "userName" },
					null, null, null, null, "rowid DESC", "1");
			try {
				return cursor.moveToFirst() ? new Person(cursor.getString(0)) : null;
			} finally {
				// The nested finally blocks close the cursor before the database, even when the
				// query or the read throws.
				cursor.close();
			}
		} finally {
			db.close();
		}
	}

	/**
	 * 应用的数据目录，如/data/data/包名
	 */
	public static String getPackagePath(Context context) {
		// getFilesDir is the files folder inside the app's data directory, so its parent is that
		// directory itself.
		return context.getFilesDir().getParent();
	}
}
