/*
 * Opens a file on external storage in another app chosen by the file's ending, as a Cordova
 * plugin. execute takes a path from the first argument, appends it to the root returned by
 * getSDPath, and checks with isInsideBase that the canonical result stays under that root. It then
 * tests the ending arrays in a fixed order and starts the intent built by OpenFiles for the first
 * match. Only the "echo" action does this work; every action returns true.
 */
package com.melrefen.dove.android.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.selnotro.chameleon.util.LogUtil;
import com.melrefen.dove.R;
import com.melrefen.dove.android.util.OpenFiles;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class ReadFilePlugin extends CordovaPlugin {
	private Context context;

	// 获取Sd卡的根目录
	public static String getSDPath() {
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		if (sdDir != null) {
			return sdDir.toString();
		} else {
			return "";
		}
	}

	private static boolean isInsideBase(String basePath, File file) {
		// A null or empty base accepts any file, so the containment check applies only when
		// getSDPath found mounted storage.
		if (basePath == null || basePath.length() == 0) {
			return true;
		}
		try {
			// Canonical paths resolve ".." and links, so "/../data/x" appended to the root
			// resolves outside it and is refused.
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The trailing separator stops a sibling from passing: with base "/sdcard",
			// "/sdcard2/a" fails while "/sdcard/a" passes.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.equals(base) || target.startsWith(prefix);
		} catch (IOException e) {
			// Any path that cannot be resolved counts as outside the base.
			return false;
		}
	}

	private boolean checkEndsWithInStringArray(String checkItsEnd,
			String[] fileEndings) {
		LogUtil.i("TAG", "进入了该方法");
		// endsWith is case-sensitive, so "a.JPG" matches only if the array lists that exact
		// ending; an empty array gives false.
		for (String aEnd : fileEndings) {
			if (checkItsEnd.endsWith(aEnd))
				return true;
		}
		return false;
	}

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		LogUtil.i("TAG", "调用插件成功!!!!!!!");
		// args.getString throws JSONException when the first argument is missing, and that
		// exception leaves execute.
		String relativePath = args.getString(0);
		LogUtil.i("TAG", relativePath);
		String sdPath = getSDPath();
		LogUtil.i("TAG", sdPath);
		// Plain concatenation with no separator added, so the relative path should begin with one:
		// "/Download/a.pdf" becomes "<root>/Download/a.pdf".
		String fileName = sdPath + relativePath;
		LogUtil.i("TAG", fileName);
		File file = new File(fileName);
		LogUtil.i("TAG", file.isFile() + "");
		context = cordova.getActivity().getApplicationContext();
		if (action.equals("echo")) {
			// Reporting the error and returning true tells Cordova the action was handled, so no
			// second error is sent.
			if (!isInsideBase(sdPath, file)) {
				callbackContext.error("invalid file path");
				return true;
			}
			// 按文件路径的后缀选择打开方式
			String end = file.toString();
			// The order of these checks decides the app when an ending appears in more than one
			// array; the first array that matches wins.
			if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingImage))) {
				Intent i = OpenFiles.getImageFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingWebText))) {
				Intent i = OpenFiles.getHtmlFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingPackage))) {
				Intent i = OpenFiles.getApkFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingAudio))) {
				Intent i = OpenFiles.getAudioFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingVideo))) {
				Intent i = OpenFiles.getVideoFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingText))) {
				Intent i = OpenFiles.getTextFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingPdf))) {
				Intent i = OpenFiles.getPdfFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingWord))) {
				Intent i = OpenFiles.getWordFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingExcel))) {
				Intent i = OpenFiles.getExcelFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			} else if (checkEndsWithInStringArray(end, context.getResources()
					.getStringArray(R.array.fileEndingPPT))) {
				Intent i = OpenFiles.getPPTFileIntent(cordova.getActivity(),
						file);
				context.startActivity(i);
			}
			// Success is reported even when no ending matched and nothing was started.
			callbackContext.success(" success");

		}

		return true;
	}
}
