package com.melrefen.dove.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.selnotro.chameleon.util.LogUtil;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

import org.apache.cordova.Config;

/**
 * Main Cordova screen that decides which page the web view loads. On creation and on each new
 * intent it reads notification extras and, when an account is logged in, opens the message page
 * for the group given in "extend". On resume it initializes the database again and asks
 * LoginHandler for message data, and on destroy it tears the database down.
 */
public class MainActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// super.init prepares the Cordova web view, so it has to run before any loadUrl call.
		super.init();
		//check Notification intent
		if(!checkGoToNotificationPage(getIntent())){
			loadUrl(Config.getStartUrl());
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.d(TAG,"onNewIntent>>");
		super.onNewIntent(intent);
		//check Notification intent
		checkGoToNotificationPage(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, after onCreate on first launch, so the database is set up before
		// obtainMessageData runs.
		DBManager.init(MainActivity.this);
		LoginHandler.getInstance().obtainMessageData();

	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		DBManager.destroy();
	}

	/**
	 * @param intent
	 * @return true:goto Notification page;false:don't goto Notification page
	 */
	private boolean checkGoToNotificationPage(Intent intent){
		if(intent!=null){
			boolean goToNotificationPage = intent.getBooleanExtra("goToNotificationPage", false);
			String notificationContent = intent.getStringExtra("notificationContent");
			String groupId = intent.getStringExtra("extend");
			LogUtil.d(TAG, "intent!=null,goToNotificationPage>>" + goToNotificationPage + ",notificationContent>>" + notificationContent);
			// With no stored account the start URL is always loaded. The method still returns the
			// intent's flag, so onCreate skips its own load only when that flag is true.
			if (null == DoveSP.getInstance().get("key_logined_account")) {
				loadUrl(Config.getStartUrl());
			} else if (goToNotificationPage) {
				// For an "extend" of 7 this loads the start URL plus
				// "#com.melrefen.message/allMessage?groupId=7"; the value is appended without
				// encoding.
				loadUrl(null != groupId ?
						Config.getStartUrl() + "#com.melrefen.message/allMessage?groupId=" + groupId :
						Config.getStartUrl() + "#com.melrefen.message/allMessage");
			}
			return goToNotificationPage;
		}
		LogUtil.v(TAG, "intent == null");
		return false;
	}
}
