package com.selnotro.chameleon.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件复制工具: copies files out of the assets and deletes folders.
 */
public class FileCopeTool {

	private final Context context;

	public FileCopeTool(Context context) {
		this.context = context;
	}

	/**
	 * Copies one asset file to the given path, creating its folders.
	 *
	 * @return false when the asset is missing or cannot be written
	 */
	public boolean CopyAssetsFile(String assetPath, String destPath) {
		File dest = new File(destPath);
		dest.getParentFile().mkdirs();
		try (InputStream in = context.getAssets().open(assetPath);
				OutputStream out = new FileOutputStream(dest)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			LogUtil.e("FileCopeTool", "copy " + assetPath + " failed", e);
			return false;
		}
	}

	/** Deletes a folder with everything in it; a missing folder is left as it is. */
	public static void deleteFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
