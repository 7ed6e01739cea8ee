/*
 * Creates files and directories on disk, building any missing parent directories; createFile
 * always starts from an empty file, while getOrCreateFile reuses an existing path and otherwise
 * falls back to createFile.
 */
package com.ixrenix.ipush.core.utils;

import android.text.TextUtils;

import java.io.File;

public class FileUtil {

    /**
     * 创建文件及其上层目录
     *
     * @param filePath 文件的绝对路径
     * @return 创建的文件
     * @throws Exception 异常
     */
    public static File createFile(String filePath) throws Exception {
        if (TextUtils.isEmpty(filePath)) {
            throw new Exception("非法路径，无法创建文件");
        }
        // The path must split into at least two segments, so a bare name such as "a" is rejected
        // while "/a" (segments "" and "a") is accepted; for "/x/y/f" the name is "f" and the
        // directory is "/x/y/".
        String[] filePaths = filePath.split("\\/");
        if (filePaths.length == 0 || filePaths.length == 1) {
            throw new Exception("非法路径，无法创建文件");
        }
        String fileName = filePaths[filePaths.length - 1];
        filePath = filePath.substring(0, filePath.length() - fileName.length());

        File file = new File(filePath, fileName);
        // Any existing file is deleted first, so callers always get an empty file.
        if (file.exists()) {
            file.delete();
        }
        File dir = new File(filePath);
        if (dir.exists()) {
            // A plain file sitting where the directory should be is deleted and replaced by the
            // directory.
            if (!dir.isDirectory()) {
                dir.delete();
                if (!dir.mkdirs()) {
                    throw new Exception("创建文件目录失败");
                }
            }
        } else {
            if (!dir.mkdirs()) {
                throw new Exception("创建文件目录失败");
            }
        }

        file.createNewFile();
        return file;
    }

    /**
     * 返回已存在的文件，否则创建
     */
    public static File getOrCreateFile(String filePath) throws Exception {
        if (TextUtils.isEmpty(filePath)) {
            throw new Exception("非法路径，无法创建文件");
        }
        String[] filePaths = filePath.split("\\/");
        if (filePaths.length == 0 || filePaths.length == 1) {
            throw new Exception("非法路径，无法创建文件");
        }

        File file = new File(filePath);
        // Returns any existing entry as is, without checking that it is a regular file.
        if (file.exists()) {
            return file;
        }
        return createFile(filePath);
    }

    /**
     * 创建目录及其上层目录; a plain file at the path is replaced by the directory
     */
    public static File createDir(String dirPath) throws Exception {
        File dir = new File(dirPath);
        if (dir.exists() && !dir.isDirectory()) {
            dir.delete();
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("创建文件目录失败");
        }
        return dir;
    }

}
