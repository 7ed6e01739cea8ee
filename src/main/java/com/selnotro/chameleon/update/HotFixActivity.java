/*
 * Shows a portrait loading screen and runs HotFixCheckTask.HotFixCheckTaskInner, passing it this
 * activity. Its public methods change the loading text from any thread, report version name and
 * code, check whether a repair build is installed, and open FacadeActivity at the phone login URL.
 * The activity is pushed onto the application's activity manager in onCreate and popped when it
 * moves to the main page. Every key press is swallowed while it is shown, and Umeng analytics
 * records the page between onResume and onPause.
 */
package com.selnotro.chameleon.update;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.phone.modules.task.HotFixCheckTask;
import com.melrefen.dove.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 显示加载界面并执行热修复检查
 */
public class HotFixActivity extends Activity {

    private final String tag = "HotFixActivity";
    private Application application;
    protected Handler handler = null;
    private RelativeLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.application = (Application) getApplication();
        this.application.getActivityManager().pushActivity(this);
        this.setContentView(R.layout.loading);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layout = (RelativeLayout) findViewById(R.id.loadinglayout);
        layout.setVisibility(View.VISIBLE);
        handler = new Handler();
        new HotFixCheckTask.HotFixCheckTaskInner(this).execute();
    }

    /**
     * Posts to the handler created in onCreate on the main thread, so background callers can
     * safely change the dialog_text view; it must not be called before onCreate.
     */
    public void updateTip(final String tipMsg) {
        handler.post(new Runnable() {

            public void run() {
                TextView progressText = (TextView) layout.findViewById(R.id.dialog_text);
                progressText.setText(tipMsg);
            }

        });
    }

    public void toMainPage() {
        Intent intent = new Intent(this, FacadeActivity.class);
        intent.putExtra("url", URL.PHONE_LOGIN_URL);
        intent.putExtra("isPad", false);
        this.startActivity(intent);
        // Removes the activity from the manager it was pushed onto in onCreate.
        this.application.getActivityManager().popActivity(this);
    }

    public String getVersionName() {
        return this.application.getCubeApplication().getVersionName();
    }

    public boolean checkRepairPackage(int buildNumber) {
        // Passes an empty module id together with the build number to the current CubeApplication.
        return this.application.getCubeApplication().isModuleInstalled("", buildNumber);
    }

    public int getVersionCode() {
        PackageManager packageManager = this.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Returns 0 when the app's own package info cannot be found.
        return 0;
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        // Consumes every key, including back, so keys cannot leave the loading screen.
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    private final String mPageName = "HotFixActivity";

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    public Resources getResources() {

        // The configuration is reset to defaults on every call and applied to the returned
        // Resources, so user settings such as font scale are replaced by default values.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

}
