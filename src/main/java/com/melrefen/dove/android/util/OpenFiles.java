/*
 * Builds ACTION_VIEW intents that open a local file in another app, one factory per file kind
 * differing only in the MIME type passed to a shared helper. The helper picks the URI by platform
 * level: a FileProvider content URI with a read grant from Android 7 (API 24) on, a file URI
 * before. Callers start the returned intent themselves; nothing here checks that the file exists
 * or that any app handles the type.
 */
package com.melrefen.dove.android.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 打开文件: one VIEW intent per file kind, carrying the file and its MIME type. From Android 7 on
 * the file goes out through the app's FileProvider with read permission, as in
 * DownloadUpdateActivity.
 */
public class OpenFiles {

    private static Intent getFileIntent(Context context, File file, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent be started from a non-Activity context such as the application
        // context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        // From API 24 a file URI leaving the app throws FileUriExposedException, so the file goes
        // through FileProvider instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".FileProvider"; it must match the provider
            // declared in the manifest and the file must lie under a path it shares, or
            // getUriForFile throws IllegalArgumentException.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".FileProvider", file);
            // Lets the receiving app read the content URI; without it the viewer cannot open the
            // file.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below API 24 a plain file URI is allowed.
            uri = Uri.fromFile(file);
        }
        // Sets data and type together, since setData alone clears any type already set.
        intent.setDataAndType(uri, mimeType);
        return intent;
    }

    public static Intent getImageFileIntent(Context context, File file) {
        return getFileIntent(context, file, "image/*");
    }

    public static Intent getHtmlFileIntent(Context context, File file) {
        return getFileIntent(context, file, "text/html");
    }

    public static Intent getApkFileIntent(Context context, File file) {
        // Starting this intent hands the APK to the system package installer.
        return getFileIntent(context, file, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(Context context, File file) {
        return getFileIntent(context, file, "audio/*");
    }

    public static Intent getVideoFileIntent(Context context, File file) {
        return getFileIntent(context, file, "video/*");
    }

    public static Intent getTextFileIntent(Context context, File file) {
        return getFileIntent(context, file, "text/plain");
    }

    public static Intent getPdfFileIntent(Context context, File file) {
        return getFileIntent(context, file, "application/pdf");
    }

    public static Intent getWordFileIntent(Context context, File file) {
        return getFileIntent(context, file, "application/msword");
    }

    public static Intent getExcelFileIntent(Context context, File file) {
        return getFileIntent(context, file, "application/vnd.ms-excel");
    }

    public static Intent getPPTFileIntent(Context context, File file) {
        return getFileIntent(context, file, "application/vnd.ms-powerpoint");
    }
}
