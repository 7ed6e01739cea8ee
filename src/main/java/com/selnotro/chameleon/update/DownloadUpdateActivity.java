/*
 * Downloads a new application package described by a serialized CubeApplication in the launching
 * intent, then hands it to the system installer. onCreate builds a progress dialog, reads the
 * target build and starts DownloadTask. DownloadTask also fires UpateRecordTask to report the
 * download by record id. It streams the HTTP response into an amp-<build>.apk file under the app's
 * external Downloads directory and publishes percentages to the dialog. Back on the UI thread it
 * either shows an error dialog or calls install; a dim-screen wake lock is held from onStart to
 * onStop, and onDestroy cancels the download.
 */
package com.selnotro.chameleon.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测到有新版本时，启动该Activity 下载新版本的安装包并进行安装
 */
public class DownloadUpdateActivity extends Activity {
	public static final String INTENT_CURRENT_APPLICATION="com.selnotro.cube.appnew";
	public static final String INTENT_NEW_APPLICATION="com.selnotro.cube.appcurrent";
	/**
	 * Filled in onCreate: newBuild comes from the application being downloaded, appKey from the
	 * currently running CubeApplication instance.
	 */
	int newBuild=0;
	String appKey="";
	ProgressDialog progressDialog;
	PowerManager.WakeLock mWakeLock;
	DownloadTask downloadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new View(this));

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without a connectivity manager or an active network the result is false, so the dialog
		// gets a cancel button; only a network whose type name equals "wifi", ignoring case, hides
		// it.
		boolean isWifi=(cm==null||cm.getActiveNetworkInfo()==null)?false:"wifi".equalsIgnoreCase(cm.getActiveNetworkInfo().getTypeName());

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setTitle("版本更新");
		progressDialog.setMessage("下载中，请稍候...");
		// Neither a touch outside nor the back key can close the dialog, so the only way out
		// during a download is the cancel button added below when not on Wi-Fi.
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		if(!isWifi){//wifi环境，强制更新，不提供取消选项
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,"取消", new DialogInterface.OnClickListener() {  
				@Override
	            public void onClick(DialogInterface dialog, int which) {
					// Cancelling makes the task run onCancelled instead of onPostExecute, which
					// dismisses the dialog; finish then closes the activity.
					if(null!=downloadTask)
						downloadTask.cancel(true);
					Toast.makeText(DownloadUpdateActivity.this, "更新已取消", Toast.LENGTH_LONG).show();
					DownloadUpdateActivity.this.finish();
	            }  
			}); 
		}

		//屏蔽search键被按下
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
				// Consumes only the first press of the search key; repeats and every other key
				// pass through to the dialog.
				if(i==KeyEvent.KEYCODE_SEARCH && keyEvent.getRepeatCount() == 0){
					return true;
				}
				return false;
			}
		});
		Bundle bundle=getIntent().getExtras();
		// The extras must hold a CubeApplication under INTENT_NEW_APPLICATION; its build, download
		// URL and record id drive the whole download.
		CubeApplication newApplication=(CubeApplication)bundle.getSerializable(INTENT_NEW_APPLICATION);
		this.newBuild=newApplication.getBuild();
		appKey=CubeApplication.getInstance(getApplicationContext()).getAppKey();
		// The task refers to the activity only through a weak reference, so a running download
		// does not keep a destroyed activity in memory.
		this.downloadTask=new DownloadTask(this);
		downloadTask.execute(newApplication);
	}

	@Override
	protected void onStart() {
		super.onStart();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Keeps the screen from turning off, dimmed, while the activity is started; the lock is
		// released in onStop and a new one is made on the next onStart.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, getClass().getName());
		mWakeLock.acquire(); 
	}  

	@Override
	protected void onStop() {
		super.onStop();
		// The isHeld check avoids releasing twice, and nulling the field lets onStart create a
		// fresh lock.
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a download that is still running when the activity is destroyed; on a task that
		// already finished, cancel has no effect.
		downloadTask.cancel(true);
	}

	public File getAppDataDir(){
		// App-specific folder on external storage, created when it does not exist yet.
		File filesDir = this.getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
		if(!filesDir.exists()){
			filesDir.mkdirs();
		}
		return filesDir;
	}

	public File getAPKFile(CubeApplication newApplication){
		// For example, build 42 gives <downloads dir>/amp-42.apk; writing and installing must pass
		// the same build so both reach the same file.
		String apk_path = String.format(getAppDataDir().getAbsolutePath()+File.separator+"amp-%s.apk",newApplication.getBuild());
		return new File(apk_path);
	}

	public void install(CubeApplication newApplication) {
		LogUtil.d("VersionUpdate","安装更新");
		// The action is replaced by ACTION_VIEW on the next line, and the installer is reached
		// through the APK MIME type. From API 24 a FileProvider content URI with a read grant is
		// used, because plain file URIs cannot be passed to other apps there.
		Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
		intent.setAction(Intent.ACTION_VIEW);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Uri apkUri = FileProvider.getUriForFile(DownloadUpdateActivity.this, getPackageName() + ".FileProvider", getAPKFile(newApplication));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri,"application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(getAPKFile(newApplication)), "application/vnd.android.package-archive");
		}
		startActivity(intent);
		finish();
	}

	void showDownloadError(String message){
		LogUtil.d("VersionUpdate","显示更新下载错误");
		// The progress dialog is closed before the error dialog opens; pressing 确定 finishes the
		// activity.
		this.progressDialog.dismiss();
		new AlertDialog.Builder(this).setTitle("版本更新出错").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				finish();
			}
		}).create().show();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Sends a GET to URL.updateDownloadCntUrl carrying the record id; every failure is logged and
	 * swallowed, so reporting never affects the download.
	 */
	static class UpateRecordTask extends AsyncTask<Integer, Void, Void>{

		@Override
		protected Void doInBackground(Integer... params) {
			try {
				Map<String,String> map=new HashMap<String,String>();
				map.put("recordId", String.valueOf(params[0]));
				HttpUtil.doGet(map, URL.updateDownloadCntUrl);
			} catch (Throwable e) {
				LogUtil.e("VersionUpdate", "获取更新失败", e);
			}
			return null;
		}
	}

	static class DownloadTask extends AsyncTask<CubeApplication, Integer, Void> {
		private WeakReference<DownloadUpdateActivity> downloadUpdateActivity;
		public DownloadTask(DownloadUpdateActivity activity){
			this.downloadUpdateActivity=new WeakReference<DownloadUpdateActivity>(activity);
		}

		/**
		 * newApp is kept so onPostExecute installs the same application; error, set only in
		 * doInBackground, decides between the error dialog and install.
		 */
		private CubeApplication newApp=null;
		private Throwable error=null;

		@Override
		protected void onPreExecute() {
			LogUtil.d("VersionUpdate","开始下载更新包");
			downloadUpdateActivity.get().progressDialog.show();
			downloadUpdateActivity.get().progressDialog.setProgress(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			downloadUpdateActivity.get().progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Void result) {
			LogUtil.d("VersionUpdate","下载完毕");
			downloadUpdateActivity.get().progressDialog.dismiss();

			if(this.error!=null){
				downloadUpdateActivity.get().showDownloadError(this.error.getMessage());
			}else{
				downloadUpdateActivity.get().install(newApp);
			}
		}

		@Override
		protected void onCancelled() {
			downloadUpdateActivity.get().progressDialog.dismiss();
		}

		@Override
		protected Void doInBackground(CubeApplication... params) {
			int length=0;
			InputStream is = null;
			FileOutputStream fos = null;
			CubeApplication newApplication=this.newApp=params[0];
			String apk_path=newApplication.getDownloadUrl();
			try{
				try {
					// Launched inside its own try, so a failure to start the report does not stop
					// the download.
					new UpateRecordTask().execute(newApplication.getRecordId());
				} catch (Exception e) {
					Log.e("updateRecordTaskError", e.getMessage());
				}
				HttpURLConnection conn=HttpUtil.openHttpURLConnection(apk_path);
				conn.connect();
				int respCode=conn.getResponseCode();
				// Only HTTP 200 is accepted; any other code, such as 404 or 206, becomes a
				// failure.
				if(respCode==200){
					length=conn.getContentLength();
					LogUtil.d("VersionUpdate","安装包大小:"+(length/1000)+"kb");
					is=conn.getInputStream();
				}else{
					throw new RuntimeException("下载文件失败");
				}
				File file =downloadUpdateActivity.get(). getAPKFile(newApplication);
				if(!file.exists()){
					file.createNewFile();
				}
				fos = new FileOutputStream(file);  
				// Reads in 100 KB chunks. For example, 2,500,000 of 5,000,000 bytes gives
				// (2,500,000*100)/5,000,000 = 50 percent; when the server sends no length (-1), no
				// progress is published.
				byte buf[] = new byte[1024*100];     //从100k为单位下载
				int numread=0;
				long readTotal=0;
				while ( (numread=is.read(buf,0,buf.length)) != -1){
					fos.write(buf,0,numread);
					readTotal+=numread;
					if(length>0)
						publishProgress((int)((readTotal*100)/length));
				}
				LogUtil.d("VersionUpdate","实际大小:"+(readTotal/1000)+"kb");
				// A length of -1 skips this check; otherwise a short read, such as 4,900,000 of
				// 5,000,000 bytes, counts as a failure.
				if(length>=0&&readTotal!=length)
					throw new RuntimeException("安装包大小与服务器不符，可能由于网络不稳定导致，请重新更新");
			}catch(Exception e){
				e.printStackTrace();
				// Every exception is wrapped with the message 下载文件失败, so the error dialog shows
				// that text and not the cause's message.
				this.error=new RuntimeException("下载文件失败",e);
			}finally{
				// The streams are closed in separate tries, so a failure closing one still closes
				// the other.
				try{
					if(fos!=null)
						fos.close();
				}catch(IOException e){
					e.printStackTrace();
					Log.e("download error", e.getMessage());
				}

				try{
					if(is!=null)
						is.close();
				}catch(IOException e){
					e.printStackTrace();
					Log.e("download error", e.getMessage());
				}
			}
			return null;
		}
	}
}
