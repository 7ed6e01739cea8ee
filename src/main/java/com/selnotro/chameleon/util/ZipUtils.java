package com.selnotro.chameleon.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 解压工具
 */
public final class ZipUtils {

	/**
	 * Unpacks every entry of the zip file into destDir, keeping the entries' folders.
	 *
	 * @return true when the whole archive was unpacked
	 */
	public static boolean unZipFile(String zipPath, String destDir) {
		File dest = new File(destDir);
		try (ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath))) {
			byte[] buf = new byte[8192];
			for (ZipEntry entry; (entry = zin.getNextEntry()) != null;) {
				File out = new File(dest, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
					continue;
				}
				out.getParentFile().mkdirs();
				try (OutputStream os = new FileOutputStream(out)) {
					for (int n; (n = zin.read(buf)) != -1;) {
						os.write(buf, 0, n);
					}
				}
			}
			return true;
		} catch (IOException e) {
			LogUtil.e("ZipUtils", "unzip " + zipPath + " failed", e);
			return false;
		}
	}
}
