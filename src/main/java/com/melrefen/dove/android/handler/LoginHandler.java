/*
 * Process-wide handler that starts and stops the background work tied to the logged-in account,
 * which it reads from DoveSP under "key_logined_account". A message task opens that account's
 * database, fetches and posts its message list, then removes expired messages. Other calls start
 * the MQTT push service, register the push account, or fetch the MPush configuration. init must
 * run before getInstance returns anything but null.
 */
package com.melrefen.dove.android.handler;

import android.content.Context;
import android.os.AsyncTask;

import com.brisavan.dove.MpushUtil;
import com.evdalix.android.control.service.MQTTUtil;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;
import com.drabera.mobile.android.frameworks.service.HNAMobileUtil;
import com.melrefen.dove.android.Constants;
import com.melrefen.dove.android.parser.json.MpushConfigParser;
import com.melrefen.dove.android.pojo.MpushConfigPO;
import com.melrefen.dove.android.receiver.DovePushMessageService;
import com.melrefen.dove.android.service.api.ApiManager;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class LoginHandler {

    private static final String TAG = "LoginHandler";
    /**
     * Holds at most one message task at a time; a new one replaces it only once it has finished or
     * been cancelled.
     */
    private AsyncTask<Void, Void, Void> mMessageTask;
    private static LoginHandler mInstance;
    private Context mContext;

    private LoginHandler(Context context) {
        mContext = context;
    }
    /**
     * Only the first call creates the instance; later calls ignore their context, so mContext
     * stays the first one given.
     */
    public static final void init(Context context) {
        if (mInstance == null) {
            mInstance = new LoginHandler(context);
        }
    }

    public static final LoginHandler getInstance() {
        return mInstance;
    }

    /**
     *  获取账户持有的所有信息列表
     */
    public void obtainMessageData() {
        String loginedAccount = DoveSP.getInstance().get("key_logined_account");
        // The database is opened even when a task is already running and the method returns just
        // below.
        DBManager.getInstance().openDB(loginedAccount);
        // A task that is pending or running blocks a new one, so repeated calls never fetch in
        // parallel.
        if (mMessageTask != null && !mMessageTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            return;
        }
        mMessageTask = new MessageTask(loginedAccount);
        mMessageTask.execute((Void) null);
    }

    public void cancelObtainMessageData() {
        if (mMessageTask != null && !mMessageTask.getStatus().equals(AsyncTask.Status.FINISHED)) {
            mMessageTask.cancel(true);
            // Clearing the field lets the next obtainMessageData start a new task at once, without
            // waiting for the cancelled one to reach FINISHED.
            mMessageTask = null;
        }
    }

    public void initDoveMDM() {
        String pushAccount = DoveSP.getInstance().get("key_logined_account");
        // Starts the MQTT service on a fixed host and port and routes incoming messages to
        // DovePushMessageService.
        MQTTUtil.startService(mContext, "mdmservice.example", 1888, DovePushMessageService.class);
        // Only the plain result is logged; the code callback does nothing, so registration errors
        // go unreported.
        HNAMobileUtil.updatePushReceiveAccount(mContext, pushAccount, new HNAMobileUtil.OnResultCallback(){
            @Override
            public void resultCallback(String result){
                LogUtil.v(TAG,"result>>" + result);
            }

            @Override
            public void resultCodeCallback(String code, String message, String detail){

            }
        });
    }

    /**
     * 获取Mpush配置信息, off the UI thread; a configuration that comes back starts MPush for the
     * logged-in account with its code as the allot server. None, or an error, starts nothing.
     */
    public void initMpush() {
        final String account = DoveSP.getInstance().get("key_logined_account");
        final Map<String, String> form = new HashMap<String, String>();
        form.put("accountId", account);
        form.put("access_token", DoveSP.getInstance().get("key_logined_access_token"));
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The parsed result is the configuration; if it is null, MPush is not started.
                    MpushConfigPO config = new MpushConfigParser().parser(HttpUtil.doPost(form, Constants.MPUSH_CONFIG)).getResult();
                    if (config != null) {
                        MpushUtil.initPush(mContext, config.getCode(), account);
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "no MPush configuration", e);
                }
                return null;
            }
        }.execute();
    }

    public  void stopDoveMDM() {
        HNAMobileUtil.Stop(mContext);
    }

    public static class MessageTask extends AsyncTask<Void,Void,Void> {

        /**
         * Each background step has its own try block, so an error while fetching messages still
         * lets expired-message removal run.
         */
        private WeakReference<String> accountId;
        public MessageTask(String id) {
            accountId = new WeakReference<String>(id);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (accountId != null) {
                    ApiManager.getInstance().obtainAndPostMessageList(accountId.get());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (accountId.get() != null) {
                    DBManager.getInstance().removeExpiredMessages();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

}
