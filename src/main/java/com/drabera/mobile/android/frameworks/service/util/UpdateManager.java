/*
 * Downloads a file from a URL into the package directory while a progress dialog shows the byte
 * count, then launches the package installer on it. showDownloadDialog starts a worker thread
 * running the runnable. The runnable reports to mHandler, which updates the dialog, shows an error
 * dialog or calls installApk. The worker writes the shared fields mLength and count, and the
 * handler reads them back on its own thread. The dialog's button sets isStop, which ends the read
 * loop before the install message is sent.
 */
package com.drabera.mobile.android.frameworks.service.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.drabera.mobile.android.frameworks.service.widget.MyDialog;
import com.drabera.mobile.android.frameworks.service.widget.MyProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateManager {
    /* 下载中 */
    private static final int DOWN_UPDATE = 1;
    /* 下载结束 */
    private static final int DOWN_OVER = 2;

    private static final int DOWN_FAIL = 3;

    private static final int DOWN_MAX = 4;

    private MyProgressDialog mProgressDialog;

    private String fileUrl;

    /* 下载保存路径 */
    private String filePath;

    private Activity _activity;

    private Thread thread;

    /**
     * Taken from the response entity, which reports a negative length when the server sends none.
     */
    private long mLength;

    /**
     * Running total of bytes written, updated by the worker thread and read by the handler for
     * each DOWN_UPDATE.
     */
    private int count;

    /* 下载文件的完整路径 */
    private String fileName;

    /**
     * Checked once after each buffer is written, so a cancel stops the download at most one read
     * later.
     */
    private boolean isStop = false;

    /**
     * A Handler built with no Looper argument binds to the thread that creates this object, so the
     * instance must be made on the UI thread for the dialog calls below to run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DOWN_UPDATE:

                mProgressDialog.setProgress(count);

                break;
            case DOWN_OVER:
                installApk();

                break;
            case DOWN_FAIL:
                String tips = (String) msg.obj;
                new MyDialog(_activity, "错误提示", tips);
                break;
            case DOWN_MAX:
                // The length is cast to int, so the progress maximum holds only while the file is
                // under 2^31 bytes.
                mProgressDialog.setMax(((int) mLength));
                break;

            default:
                break;
            }
        };
    };

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // 创建连接
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(fileUrl);
                HttpResponse response = client.execute(get);
                HttpEntity entity = response.getEntity();
                mLength = entity.getContentLength();

                // Sent before any data is read, so the dialog gets its maximum before the first
                // progress update.
                mHandler.sendEmptyMessage(DOWN_MAX);
                InputStream is = entity.getContent();
                File file = new File(filePath);
                // 判断文件目录是否存在
                if (!file.exists()) {
                    // mkdir creates only the last directory level, not any missing parents.
                    file.mkdir();
                }
                File apkFile = new File(fileName);
                // Any earlier file at the target path is removed before the new download is
                // written.
                if (apkFile.isFile()) {
                    if (apkFile.exists()) {
                        apkFile.delete();
                    }
                }
                apkFile = new File(fileName);
                FileOutputStream fos = new FileOutputStream(apkFile);
                count = 0;
                // 缓存
                byte buf[] = new byte[1024];
                // 写入到文件中
                do {
                    int numread = is.read(buf);
                    // 更新进度
                    mHandler.sendEmptyMessage(DOWN_UPDATE);
                    // read returns -1 at end of stream, which is the only route to DOWN_OVER and
                    // the install. A cancelled loop leaves by the while condition and never
                    // installs.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        mHandler.sendEmptyMessage(DOWN_OVER);
                        break;
                    }
                    count += numread;
                    fos.write(buf, 0, numread);
                } while (!isStop);// 点击取消就停止下载.
                fos.close();
                is.close();
            } catch (MalformedURLException e) {
                Message msg = mHandler.obtainMessage(DOWN_FAIL);
                msg.obj = "下载地址出错";
                msg.sendToTarget();
            } catch (IOException e) {
                Message msg = mHandler.obtainMessage(DOWN_FAIL);
                msg.obj = "主机名不识别";
                msg.sendToTarget();
            }

        }
    };

    /**
     * fileName is filePath plus the URL's last path segment, e.g. a URL ending in "/app/a.apk"
     * gives filePath + "/a.apk". An empty URL leaves fileName null.
     */
    public UpdateManager(Activity context, String fileUrl) {
        _activity = context;
        this.fileUrl = fileUrl;
        filePath = HNAUtil.getPackagePath(context);
        if (!HNAUtil.isEmpty(fileUrl)) {
            fileName = filePath + "/"
                    + fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }
    }

    /**
     * The dialog is shown before the worker thread starts, so mProgressDialog exists when the
     * first handler message arrives.
     */
    public void showDownloadDialog(String title) {
        mProgressDialog = new MyProgressDialog(_activity, title, null, 0, "yes",
                true, true) {
            @Override
            public void setButtonOnClikListener() {
                isStop = true;
                _activity.finish();
                System.gc();
            }
        };
        mProgressDialog.show();
        thread = new Thread(runnable);
        thread.start();
    }

    /**
     * 安装APK文件
     */
    private void installApk() {
        File apkFile = new File(fileName);
        // Returns quietly if the download left no file at the expected path.
        if (!apkFile.exists()) {
            return;
        }
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
                "application/vnd.android.package-archive");
        // Finishes the calling activity after handing the file to the installer.
        _activity.startActivity(i);
        _activity.finish();
        System.gc();
    }
}
