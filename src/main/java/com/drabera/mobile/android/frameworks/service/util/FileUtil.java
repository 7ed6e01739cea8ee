/*
 * Deletes a file by path; File.delete returns false when nothing was removed.
 */
package com.drabera.mobile.android.frameworks.service.util;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

	/**
	 * 删除文件
	 * 
	 * @return 是否已删除
	 */
	public static boolean deleteFile(String filePath) {
		return new File(filePath).delete();
	}
}
