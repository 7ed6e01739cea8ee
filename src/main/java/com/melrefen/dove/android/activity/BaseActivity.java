package com.melrefen.dove.android.activity;

import android.os.Bundle;

import com.drabera.mobile.android.frameworks.service.HNAMobileUtil;
import com.drabera.mobile.android.frameworks.service.constant.Language;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

import org.apache.cordova.CordovaActivity;

/**
 * Base Cordova activity that runs the app's shared setup in every onCreate. It initializes the
 * database, API, preferences and login singletons with this activity, then sets Chinese as the
 * language and installs exception handling.
 */
public class BaseActivity extends CordovaActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// These init calls come right after super.onCreate, so subclasses can use the singletons
		// once their own super.onCreate returns.
		DBManager.init(this);
		ApiManager.init(this);
		DoveSP.init(this);
		LoginHandler.init(this);
		//初始化语言项
		HNAMobileUtil.initialize(this);
		HNAMobileUtil.setLanguage(Language.CHINESE);
		//初始化异常处理
		HNAMobileUtil.initException(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	protected static final String TAG ="BaseActivity";

}
