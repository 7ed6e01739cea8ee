/*
 * Bridges string actions sent from the web page to message storage through DBManager and to
 * several SharedPreferences files. execute hands each call to Cordova's thread pool, where an
 * if-chain picks the handler by action name and answers through the callback context. Eight
 * handlers first read the "resultCode" preference. If it holds "-4", they reset it to "0" and
 * return "-4" without touching the database, so one stored flag is used up by the first guarded
 * call. Database reads are turned into JSON strings by the parser classes. mContext is set in
 * initialize and must be set before any handler that reads preferences runs.
 */
package com.melrefen.dove.android.plugin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.selnotro.chameleon.util.LogUtil;
import com.selnotro.chameleon.util.PreferencesUtil;
import com.melrefen.dove.android.handler.LoginHandler;
import com.melrefen.dove.android.parser.json.MessageGroupListParser;
import com.melrefen.dove.android.parser.json.MessageListParser;
import com.melrefen.dove.android.pojo.MessageGroupPO;
import com.melrefen.dove.android.pojo.MessagePO;
import com.melrefen.dove.android.service.db.DBManager;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class MessagePlugin extends CordovaPlugin
{

    private static final String TAG = "MessagePlugin";
    /**
     * Group id that updateMsgsStatus always passes to the database, whatever message ids it
     * receives.
     */
    private static final String CREW_MESSAGE_GROUP_ID = "20";
    /**
     * Each action constant must match the name sent from the web side exactly, since execute
     * compares with String.equals.
     */
    private static final String ACTION_READ_MESSAGE_GROUP = "groupList";//get message group list
    private static final String ACTION_READ_MESSAGE = "messageList";//get message list
    private static final String ACTION_REMOVE_MESSAGE = "removeMessage";
    private static final String ACTION_READ_THISMESSAGE = "readThisMessage";
    private static final String ACTION_REMOVE_ALL_MESSAGE = "removeAllMessage";
    private static final String ACTION_REMOVE_SEARCH_MESSAGE = "removeSearchMessage";
    private static final String ACTION_REDIRECT_MESSAGE_DETAIL_PAGE = "redirectMessageDetailPage";
    private static final String ACTION_SYNCHRONIC_MESSAGE_LIST = "synchronicMessageList";
    private static final String ACTION_SET_SOUND_VIBRATE = "setDefaultSoundOrVibrate";
    private static final String ACTION_OPEN_SEARCH_DIALOG = "openSearchDialog";
    private static final String ACTION_CLOSE_SEARCH_DIALOG = "closeSearchDialog";
    private static final String ACTION_UPDATE_MSGS_STATUS = "updateMsgsStatus";
    /**
     * Stores a boolean preference. This branch calls the callback only when its argument is unreadable.
     */
    private static final String ACT_UPD_MSG_REC_STA = "ACT_UPD_MSG_REC_STA";
    private static final String ACTION_GET_UNREAD_COUNT = "getUnreadCount";
    private static final String ACTION_UPDATE_BY_MESSAGEID = "updateByMessage";
    private static final String ACTION_GET_NEW_GUARANTEE_INFO = "getNewGuaranteeInfo";
    private static final String ACTION_UPDATE_STATUS_BY_MESSAGE_ID = "updateStatusByMessageId";
    private static final String ACTION_SEARCH_MESSAGE = "searchMessage";

    /**
     * Activity taken in initialize; all preference reads and writes go through it, so it is null
     * until initialize has run.
     */
    private Context mContext;

    @Override
    public void initialize(CordovaInterface cord, CordovaWebView webView ) {
        LogUtil.v(TAG, "initialize");
        super.initialize(cord, webView);
        mContext = cord.getActivity();
    }


    /**
     * Always returns true, even for an unknown action, and such an action never gets a callback.
     * The work runs on the thread pool, so database access stays off the calling thread.
     */
    @Override
    public boolean execute(final String action, final JSONArray arg, final CallbackContext callbackContext ) throws JSONException
    {
        LogUtil.v(TAG, "execute>>" + action + ",arg>>" + arg.toString());

        // The runnable's args field holds the same JSONArray as arg; the branches below read it
        // through that field.
        cordova.getThreadPool().execute( new MessageRunnable(action, arg, callbackContext ) {
            public void run() {
                String message = null;
                try {
                    if( action.equals( ACTION_READ_MESSAGE_GROUP ) )
                    {
                        message = getGroupList();
                        callbackContext.success( message );
                    }
                    else if ( action.equals( ACTION_SEARCH_MESSAGE ) )
                    {
                        // Argument order: groupId, title, startTime, endTime, page.
                        message = searchMessage( args.getString( 0 ), args.getString( 1 ), args.getString( 2 ), args.getString( 3 ), args.getString( 4 ) );
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_READ_MESSAGE ) )
                    {
                        // Argument 0 is the group id and argument 1 the page.
                        message = getMessageList( args.getString(0), args.getString(1) );
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_REMOVE_MESSAGE ) )
                    {
                        // A stored "-4" skips the delete and is answered, as the read actions answer it.
                        message = removeMessageById( args.getString(0) );
                        if( message != null ) callbackContext.success( message ); else callbackContext.success();
                    }
                    else if( action.equals( ACTION_READ_THISMESSAGE ) )
                    {
                        // Returns the message as JSON and also marks it read, so a repeated call
                        // still finds the message but it is no longer unread.
                        message = readThisMessage( args.getString(0) );
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_REMOVE_ALL_MESSAGE ) )
                    {
                        removeAllMessageByGroupId( args.getString(0) );
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_REMOVE_SEARCH_MESSAGE ) )
                    {
                        // Arguments are title, startTime and endTime, in that order.
                        removeMessageBySearch( args.getString(0), args.getString(1), args.getString(2) );
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_REDIRECT_MESSAGE_DETAIL_PAGE ) )
                    {
                        // Success is reported at once, before the page loads the url on the UI
                        // thread, and also when nothing is loaded.
                        redirectMessageDetailPage( args.getString(0) );
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_SYNCHRONIC_MESSAGE_LIST ) )
                    {
                        // Success is sent only after obtainMessageData returns.
                        LoginHandler.getInstance().obtainMessageData();
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_SET_SOUND_VIBRATE ) )
                    {
                        setDefaultSoundOrVibrate( args.getString(0), args.getString(1) );
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_OPEN_SEARCH_DIALOG ) )
                    {
                        openSearchDialog();
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_CLOSE_SEARCH_DIALOG ) )
                    {
                        closeSearchDialog();
                        callbackContext.success();
                    }
                    else if( action.equals( ACTION_UPDATE_MSGS_STATUS ) )
                    {
                        String messageId = args.getString(0);
                        updateMsgsStatus( messageId );
                        // Status update runs first, so the following sync starts after the local
                        // change has been written.
                        LoginHandler.getInstance().obtainMessageData();
                        callbackContext.success();
                    }
                    else if( action.equals( ACT_UPD_MSG_REC_STA ) )
                    {
                        // getBoolean throws JSONException on a missing or non-boolean value, which
                        // the catch below reports as an error.
                        boolean isOffMsgRecSta = args.getBoolean(0);
                        PreferencesUtil.setBoolean( mContext, "OFF_MSG_STATUS", isOffMsgRecSta );
                    }
                    else if( action.equals( ACTION_GET_UNREAD_COUNT ) )
                    {
                        // May deliver null as the success value when DBManager or its readable
                        // database is unavailable.
                        message = getUnreadCount();
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_UPDATE_BY_MESSAGEID ) )
                    {
                        // Argument 0 is the update content and argument 1 the message id, the
                        // reverse of the order DBManager.updateByMessageId takes.
                        message = updateByMessageId( args.getString( 0 ), args.getString( 1 ) );
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_GET_NEW_GUARANTEE_INFO ) )
                    {
                        message = getNewGuaranteeInfo( args.getString( 0 ) );
                        callbackContext.success( message );
                    }
                    else if( action.equals( ACTION_UPDATE_STATUS_BY_MESSAGE_ID ) )
                    {
                        // No callback is sent here when the update succeeds; only a JSONException
                        // from reading the argument is answered.
                        updateStatusByMessageId( args.getString( 0 ) );
                    }

                } catch( JSONException e ) {
                    // Any JSONException from a missing or wrongly typed argument ends up here and
                    // goes back to the page as an error.
                    e.printStackTrace();
                    callbackContext.error( e.getMessage() );
                }
            }
        } );
        return true;
    }

    // 获取消息分组列表
    public String getGroupList() {
        String jsonStringList = null;
        if (DBManager.getInstance() == null)
            return jsonStringList;
        if (DBManager.getInstance().getReadableDB() == null)
            return jsonStringList;
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            // commit writes synchronously, so the flag is already reset when the "-4" is returned.
            editor.commit();
            return value;
        }
        List<MessageGroupPO> groupList = DBManager.getInstance().readMessageGroupList();
        jsonStringList = new MessageGroupListParser().object2Json(groupList);
        LogUtil.v(TAG, "toJson>>" + jsonStringList);
        return jsonStringList;
    }

    //点击获取消息列表
    public String getMessageList(String groupId, String page) {
        String jsonStringList = null;
        LogUtil.v(TAG, "getMessageList>>" + groupId + "," + page);

        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            LogUtil.i(value);
            return value;
        }
        List<MessagePO> messageList = DBManager.getInstance().readMessageListPage(groupId, page);
        jsonStringList = new MessageListParser().object2Json(messageList);
        LogUtil.v(TAG, "toJson>>" + jsonStringList);
        return jsonStringList;
    }


    // 删除单条消息
    public String removeMessageById(String messageId) {
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            return value;
        }
        DBManager.getInstance().deleteMessageByMessageId(messageId);
        return null;
    }

    // 点击后查看消息详情
    public String readThisMessage(String messageId) {
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            return value;
        }
        // The JSON is built before updateMessageReadState runs, so the returned copy is the
        // message as it was loaded before this read.
        List<MessagePO> messagePOList = DBManager.getInstance().getMessageById(messageId);
        String jsonStringList = new MessageListParser().object2Json(messagePOList);
        LogUtil.v(TAG, "toJson>>" + jsonStringList);
        DBManager.getInstance().updateMessageReadState(messageId);
        return jsonStringList;
    }

    private void updateMsgsStatus(String messageId) {
        // The third argument is the length of the id string as decimal text. For example, an id of
        // five characters passes "5".
        DBManager.getInstance().updateMsgsStatus(CREW_MESSAGE_GROUP_ID, messageId, "" + messageId.length());
    }

    // 清空组信息
    public void removeAllMessageByGroupId(String groupId) {
        DBManager.getInstance().deleteAllMessageListByGroupId(groupId);
    }

    /**
     * Deletes by the same title and time-range criteria the page searched with, with no resultCode
     * check.
     */
    public void removeMessageBySearch(String title, String startTime, String endTime) {
        DBManager.getInstance().removeMessageBySearch(title, startTime, endTime);
    }

    //查看详情点击跳转
    public void redirectMessageDetailPage(String messageId) {
        // Loads the message's own url in the page; an unknown id or a message without url loads
        // nothing.
        List<MessagePO> messages = DBManager.getInstance().getMessageById(messageId);
        // Both an empty result and a first message whose url is null end the call before anything
        // is posted to the UI thread.
        if (messages.isEmpty() || messages.get(0).getUrl() == null) {
            return;
        }
        final String url = messages.get(0).getUrl();
        // The WebView is touched only on the UI thread, so the load is posted there from the pool
        // thread.
        cordova.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * 设置默认声音和震动
     */
    public void setDefaultSoundOrVibrate(String soundOn, String vibrateOn) {
        // Only "on" and "off" are stored; any other value, including null, leaves that key
        // unchanged. For example, ("on", "x") writes soundOn=on and leaves vibrateOn as it was.
        SharedPreferences preferences = mContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if ("on".equals(soundOn)) {
            editor.putString("soundOn", "on");
            editor.commit();
        }
        if ("off".equals(soundOn)) {
            editor.putString("soundOn", "off");
            editor.commit();
        }
        if ("on".equals(vibrateOn)) {
            editor.putString("vibrateOn", "on");
            editor.commit();
        }
        if ("off".equals(vibrateOn)) {
            editor.putString("vibrateOn", "off");
            editor.commit();
        }
    }

    //打开搜索框显示
    public void openSearchDialog() {
        // Writes "Y" under hasSearchDialog in the "searchDialog" file; closeSearchDialog writes
        // "N" to the same key.
        SharedPreferences preferences = mContext.getSharedPreferences("searchDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hasSearchDialog", "Y");
        editor.commit();
    }

    //关闭搜索框
    public void closeSearchDialog() {
        SharedPreferences preferences = mContext.getSharedPreferences("searchDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("hasSearchDialog", "N");
        editor.commit();
    }

    /**
     * 获取未读消息的个数
     *
     * @return 未读消息的个数
     */
    public String getUnreadCount() {
        // Returns the unread count as decimal text, null when the database is unavailable, or "-4"
        // when the flag was set.
        if (DBManager.getInstance() == null)
            return null;
        if (DBManager.getInstance().getReadableDB() == null)
            return null;
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            return value;
        }
        return String.valueOf(DBManager.getInstance().getUnreadMsgCount());
    }

    /**
     * 根据参数更新信息
     *
     * @param updateContentJson  需要更新的内容
     * @param messageId messageId值
     * @return 成功 返回success
     */
    public String updateByMessageId(String updateContentJson, String messageId) {
        // Returns "success" once the update call has returned, null when the database is
        // unavailable, or "-4" when the flag was set and nothing was updated.
        if (DBManager.getInstance() == null)
            return null;
        if (DBManager.getInstance().getReadableDB() == null)
            return null;
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            return value;
        }
        DBManager.getInstance().updateByMessageId(messageId, updateContentJson);
        return "success";
    }

    //获取最新公告
    public String getNewGuaranteeInfo(String guaranteeId) {
        String jsonString = null;
        if (DBManager.getInstance() == null)
            return jsonString;
        if (DBManager.getInstance().getReadableDB() == null)
            return jsonString;
        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            return value;
        }
        // Read through the same DB checks and flag handling as getGroupList, then serialized with
        // the message-list parser.
        List<MessagePO> messageList = DBManager.getInstance().getNewGuaranteeInfo(guaranteeId);
        jsonString = new MessageListParser().object2Json(messageList);
        Log.v(TAG, "toJson>>" + jsonString);
        return jsonString;

    }

    // 指定messageId，更新为已读
    public void updateStatusByMessageId(String messageId) {
        // Same read-state update that readThisMessage performs, but with no resultCode check and
        // no return value.
        DBManager.getInstance().updateMessageReadState(messageId);
    }

    //根据搜索条件获取messageList
    public String searchMessage(String groupId, String title, String startTime, String endTime, String page) {

        String jsonStringList = null;
        LogUtil.v(TAG, "searchMessage>>" + groupId + "," + title + "," + startTime + "," + endTime + "," + page);

        SharedPreferences preferences = mContext.getSharedPreferences("resultCode", Context.MODE_PRIVATE);
        String value = preferences.getString("resultCode", null);
        if ("-4".equals(value)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("resultCode", "0");
            editor.commit();
            LogUtil.i(value);
            return value;
        }
        // Filters and pages like getMessageList, but adds title and time-range criteria; there are
        // no DBManager null checks.
        List<MessagePO> messageList = DBManager.getInstance().searchMessage(groupId, title, startTime, endTime, page);
        jsonStringList = new MessageListParser().object2Json(messageList);
        LogUtil.v(TAG, "toJson>>" + jsonStringList);
        return jsonStringList;
    }


    /**
     * Holds the action, arguments and callback for one execute call; execute subclasses it
     * anonymously, and the fields are set only in the constructor.
     */
    public abstract class MessageRunnable implements Runnable {
        public String action;
        public JSONArray args;
        public CallbackContext callbackContext;

        public MessageRunnable(String action, JSONArray args, CallbackContext callbackContext ) {
            this.action = action;
            this.args = args;
            this.callbackContext = callbackContext;
        }
    }
}
