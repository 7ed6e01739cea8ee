/*
 * Sends each ACRA crash report two ways: first the stack trace goes to MobclickAgent as an error,
 * then selected report fields are posted as a form to the crash URL in Constants. The logged-in
 * account stored in shared preferences is attached when one exists.
 */
package com.melrefen.dove.android.crash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.selnotro.chameleon.util.HttpUtil;
import com.melrefen.dove.android.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashSender implements ReportSender{

    @Override
    public void send(@NonNull Context context,@NonNull CrashReportData report) throws ReportSenderException {
        Log.i("CrashSender","send: " + report.toJSON());
        MobclickAgent.reportError(context,report.getProperty(ReportField.STACK_TRACE));

        String url = Constants.CRASH_SENDER_URL;
        Map<String,String> params = new HashMap<>();
        // The accountId entry is added only when a context is given and the "dove-data.sp"
        // preferences hold an account; otherwise the form is sent without it.
        if(context != null){
            String loginedAccount = context.getSharedPreferences("dove-data.sp", Context.MODE_PRIVATE).getString("key_crash_logined_account",null);
            if(loginedAccount != null){
                params.put("accountId",loginedAccount);
            }
        }
        params.put("appVersion",report.getProperty(ReportField.APP_VERSION_NAME));
        params.put("platform", "0"); //0 android
        params.put("packageName", report.getProperty(ReportField.PACKAGE_NAME));
        params.put("filePath", report.getProperty(ReportField.FILE_PATH)); //日志文件
        params.put("phoneModel",report.getProperty(ReportField.PHONE_MODEL));
        params.put("stackTrace", report.getProperty(ReportField.STACK_TRACE)); //堆栈跟踪
        params.put("userCrashDate",report.getProperty(ReportField.USER_CRASH_DATE)); //崩溃时间
        // By this point MobclickAgent has already received the stack trace, so a failed post still
        // leaves that report in place. The post failure is wrapped in ReportSenderException, which
        // tells ACRA that this sender failed.
        try{
            HttpUtil.doPost(params,url);
        }catch(Exception e){
            e.printStackTrace();
            throw new ReportSenderException("crash report upload failed", e);
        }
    }

}
