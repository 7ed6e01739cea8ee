package com.selnotro.chameleon.phone.modules.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.selnotro.chameleon.Application;
import com.selnotro.chameleon.URL;
import com.selnotro.chameleon.phone.modules.CubeApplication;
import com.selnotro.chameleon.update.HotFixActivity;
import com.selnotro.chameleon.util.FileCopeTool;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.Preferences;
import com.selnotro.chameleon.util.ZipUtils;
import com.drabera.mobile.android.frameworks.service.util.FileUtil;
import com.melrefen.dove.android.parser.json.HotFixParser;
import com.melrefen.dove.android.pojo.HotFixPO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

public class HotFixCheckTask {
    public static class HotFixCheckTaskInner extends AsyncTask<String, Integer, Boolean>{


        private final String tag="HotFixCheckTask";

        /**
         * Weak reference, so the background work does not keep the activity alive. It is read
         * again at each step.
         */
        private  WeakReference<Activity> totFixActivity;

        /**
         * The activity given here is the one whose tip text is updated and whose toMainPage is
         * called when the check ends.
         */
        public HotFixCheckTaskInner(HotFixActivity totFixActivity) {
            this.totFixActivity = new WeakReference<Activity>(totFixActivity);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Registered here and removed in onPostExecute, so ThreadPlatformUtils tracks the task
            // only while it runs.
            ThreadPlatformUtils.addTask2List(this);

        }

        /**
         * Returns true once a reply is handled: no update, a download started, or the assets
         * restored. Returns false after a non-200 status or any exception, in both cases after
         * going to the main page. The arguments are not read.
         */
        @Override
        protected Boolean doInBackground(String... strings) {
            HttpURLConnection conn = null;
            InputStream is = null;
            BufferedReader reader = null;
            try {
                HotFixActivity hotFixActivity= (HotFixActivity) totFixActivity.get();
                hotFixActivity.updateTip("检查更新文件");
                // When this stored flag is "Y", the request adds ingoreLimit=Y. toMainPage stores
                // "N" again, so the flag covers a single check.
                String hotFixIngoreLimit= Preferences.getHotFixUpdateLimit(Application.sharePref);

                // The empty string is passed as the module identifier.
                int moduleBuildno = CubeApplication.
                        getInstance(CubeApplication.getmContext()).getInstalledModuleBuildNo("");

                // The ts value changes on every call, so two checks never send the same URL.
                String url = URL.checkHotFixUpdateUrl+"?appId="+URL.appId+"&appVersion="+
                        hotFixActivity.getVersionName()+"&ts="+System.currentTimeMillis()+"&myBuildNum="+moduleBuildno;
                if (hotFixIngoreLimit.equals("Y")){
                    url+="&ingoreLimit="+"Y";
                }
                LogUtil.i("updateUrl:"+url);
                conn = HttpUtil.openHttpURLConnection(url);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);

                conn.connect();
                // Any status other than 200 ends the check as if no update existed.
                int code = conn.getResponseCode();
                if (code!=200){
                    toMainPage();
                    return false;
                }

                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                String str;
                StringBuilder content = new StringBuilder();
                // readLine drops line breaks, so the body is joined into one line before parsing.
                while ((str = reader.readLine()) != null) {
                    content.append(str);
                }
                str = content.toString();
                // Both an empty body and the literal "{}" mean the server has no patch.
                if (!str.isEmpty() && !str.equals("{}")) {
                    HotFixPO hotFixPO1=(HotFixPO) new HotFixParser().parser(str).getResult();
                    if (hotFixPO1!=null){
                        int buildNumber=hotFixPO1.getBuildNumber();
                        // The unzip task records this build once the download is unpacked.
                        Preferences.saveHotFixBuild(buildNumber,Application.sharePref);
                        // Tells whether the bundled main package was already unpacked for this
                        // build number. Together with the first-run flag, it decides whether the
                        // asset copy must be restored first.
                        boolean isMainDecompress=Preferences.getModuleMainDecompress(buildNumber,Application.sharePref);

                        boolean isFristMainDecompress=Preferences.getFristMainDecompress(Application.sharePref);
                        //检测是否已经下载过
                        boolean hasFile=hotFixActivity.checkRepairPackage(buildNumber);
                        // Both branches restore the assets when the server sets mainDecompress and
                        // neither stored flag is set. For example, true, false, false leads to
                        // copyDecompressAndRepair. Otherwise an existing package goes to the main
                        // page and a missing one is downloaded. Either way, clearing the first-run
                        // flag means later checks go by the files on disk.
                        if (hasFile){
                            if (hotFixPO1.getMainDecompress()&&!isMainDecompress&&!isFristMainDecompress){
                                //第一次，以后以文件为准
                                copyDecompressAndRepair(hotFixPO1);
                            }else {
                                //补丁包已存在，跳转主页面
                                Preferences.saveFristMainDecompress(false,Application.sharePref);
                                toMainPage();
                            }
                        }else {
                            if (hotFixPO1.getMainDecompress()&&!isMainDecompress&&!isFristMainDecompress){
                                //第一次，以后以文件为准
                                copyDecompressAndRepair(hotFixPO1);
                            }else {
                                //下载补丁包
                                Preferences.saveFristMainDecompress(false,Application.sharePref);
                                // A fresh timestamp is appended to the patch URL as a query
                                // parameter.
                                downloadRepairZipfile(hotFixPO1.getUrl()+"?ts="+System.currentTimeMillis());
                            }
                        }

                    }else {
                        //返回null，表示没有更新
                        toMainPage();
                    }
                }else {
                    //空内容，表示没有更新
                    toMainPage();
                }

                return true;
            }catch (Exception e){
                // Any exception from the request, parsing or file steps sends the user to the main
                // page.
                toMainPage();
                return false;
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        private void toMainPage(){
            // Resetting to "N" makes the ignore-limit request a one-time option.
            Preferences.saveHotFixUpdateLimit("N",Application.sharePref);
            HotFixActivity hotFixActivity=(HotFixActivity)totFixActivity.get();
            // If the activity is already gone, only the flag is reset.
            if (hotFixActivity!=null){
                hotFixActivity.toMainPage();
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Pairs with addTask2List in onPreExecute.
            ThreadPlatformUtils.finishTask(this);
        }


        /**
         * 下载RepairZip文件
         * @param hotFixUrl
         */
        private void downloadRepairZipfile(String hotFixUrl){
                HotFixActivity ac=(HotFixActivity)totFixActivity.get();
                MyTask task=new MyTask(ac);
                task.setShowProgressDialog(false);
                task.setNeedProgressDialog(false);
                ac.updateTip("开始下载补丁程序");
                task.setLockScreen(true);
                task.execute(hotFixUrl,"www.zip","PRIVATE","");
        }

        private void copyDecompressAndRepair(HotFixPO hotFixPO1)throws Exception{
                //第一次，以后以文件为准
                Preferences.saveFristMainDecompress(false,Application.sharePref);
                String packagePath=URL.getPackagePath(totFixActivity.get().getApplicationContext());
                FileCopeTool fcopy = new FileCopeTool(totFixActivity.get());
                // Old www content is removed first, so the unzip fills an empty folder.
                FileCopeTool.deleteFolder(packagePath +"/www");
                if(fcopy.CopyAssetsFile("www/www.zip",packagePath+"/opcnet/www.zip")){
                    //解压www.zip文件到www文件夹
                    boolean iszipDecompress=ZipUtils.unZipFile(packagePath+"/opcnet/www.zip",packagePath+"/www");
                    if (iszipDecompress){
                        // Stored before the download, so a later check with the same build number
                        // skips the asset restore.
                        Preferences.saveModuleMainDecompress(hotFixPO1.getBuildNumber(),true,Application.sharePref);
                        FileUtil.deleteFile(packagePath+"/opcnet/www.zip");
                        downloadRepairZipfile(hotFixPO1.getUrl()+"?ts="+System.currentTimeMillis());
                        return;
                    }
                }
                toMainPage();
        }

        /**
         * Download task that reports progress through the activity's tip text and chains the unzip
         * step.
         */
        static class MyTask extends DownloadFileAsyncTask{

            private WeakReference<HotFixActivity> hotFixActivity;

            public MyTask(Context con) {
                super(con);
                hotFixActivity=new WeakReference<HotFixActivity>((HotFixActivity)con);
            }

            @Override
            public void doPreExecuteWithoutDialog() {
                HotFixActivity ac=hotFixActivity.get();
                ac.updateTip("下载更新文件");
                LogUtil.d("HotFixCheckTask","start downloading");
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                HotFixActivity ac=hotFixActivity.get();
                // values[0] is shown as a percentage in the tip.
                ac.updateTip("下载更新文件 "+values[0]+"%");
            }

            @Override
            protected void doPostExecute(String outfile) {
                //下载完成之后开始解压更新文件
                HotFixActivity ac=hotFixActivity.get();
                ac.updateTip("开始解压更新文件 ");
               // The base handling runs before the unzip task starts.
               super.doPostExecute(outfile);
                // The unzip step starts only after a completed download. A failure goes through
                // doHttpFail instead.
                new MyUnZipHotFixFileTask(ac).execute();
            }

            @Override
            protected void doHttpFail(Exception e) {
                super.doHttpFail(e);
                HotFixActivity ac=hotFixActivity.get();
                // After a failed download, the user still moves on to the main page.
                ac.toMainPage();
            }

            /**
             * Unzip task that adds one step after the base handling: moving to the main page
             * whatever the result.
             */
            static class MyUnZipHotFixFileTask extends UnZipHotFixFileTask.UnZipHotFixFileTaskInner{

                private WeakReference<HotFixActivity> hotFixActivity;

                public MyUnZipHotFixFileTask(HotFixActivity hotFixActivity) {
                    super(hotFixActivity);
                    this.hotFixActivity = new WeakReference<HotFixActivity>(hotFixActivity);
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    this.hotFixActivity.get().toMainPage();
                }
            }
        }

    }
}
