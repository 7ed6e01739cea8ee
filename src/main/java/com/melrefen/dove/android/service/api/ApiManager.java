/*
 * Fetches pending messages from the server, stores them through DBManager and acknowledges them by
 * posting their ids back. init must run before getInstance, which returns null until then, and
 * only the first context given is kept. obtainAndPostMessageList drives the cycle: fetch a page
 * with obtainMessageList, post its ids with postMessageList, and repeat until a page comes back
 * empty. Every fetch also saves the server's result code in the "resultCode" preferences.
 */
package com.melrefen.dove.android.service.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.selnotro.chameleon.activity.FacadeActivity;
import com.selnotro.chameleon.util.HttpUtil;
import com.selnotro.chameleon.util.LogUtil;
import com.melrefen.dove.android.Constants;
import com.melrefen.dove.android.http.CLInvalidNetworkException;
import com.melrefen.dove.android.parser.json.MessageListParser;
import com.melrefen.dove.android.pojo.MessagePO;
import com.melrefen.dove.android.service.db.DBManager;
import com.melrefen.dove.android.util.DoveSP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiManager {
	
	/**
	 * Sent as the page size, so each fetch asks for at most ten messages.
	 */
	private static final String PAGE_COUNT = "10";
	private static ApiManager instance;	
	private Context mContext;
	private static final String TAG = "ApiManager";
	
	private ApiManager(Context context){
		this.mContext = context;
	}
	
	/**
	 * Later calls keep the existing instance and ignore their context.
	 */
	public static void init(Context context){
		if(instance==null){
			instance = new ApiManager(context);
		}
	}
	
	public static ApiManager getInstance(){
		return instance;
	}
	
	/**
	 * 获取并回传消息列表
	 * @param accountId 用户账号
	 * @throws Exception
	 */
	public void obtainAndPostMessageList(String accountId) throws Exception{
		List<MessagePO> resultList = obtainMessageList(accountId);
		if(resultList!=null && resultList.size()>0){
			postMessageList(resultList,accountId);
		}
		// The loop posts the current page, pauses 500 ms and fetches again; it ends only when a
		// fetch returns null or an empty list, and any exception from HTTP, parsing or the
		// database ends it early.
		while(resultList!=null&&resultList.size()>0){
			postMessageList(resultList,accountId);
			Thread.sleep(500);
			resultList = obtainMessageList(accountId);
		}
	}
	
	/**
	 * 获取消息列表
	 * @param accountId 用户账号
	 * @return List<MessagePO> 消息列表
	 * @throws Exception
	 */
	public List<MessagePO> obtainMessageList(String accountId) throws Exception{
		String urlAllName = Constants.OBTAIN_MESSAGE_LIST;
		// The token is read on each request, so a new login takes effect on the next call.
		String access_token = DoveSP.getInstance().get("key_logined_access_token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId",accountId);
		params.put("pageCount",PAGE_COUNT);
		params.put("access_token",access_token);
		String result = HttpUtil.doPost(params,urlAllName);
		LogUtil.i(TAG, "-------获取消息列表--obtainMessageList--消息json："+result);
		MessageListParser messageListParser = new MessageListParser();
		List<MessagePO> msgs = messageListParser.parser(result).getResult();
		LogUtil.i(TAG, "-------解析后的消息对象集合：List<MessagePO> result: "+msgs);
		List<MessagePO> insertResult = DBManager.getInstance().insertMessage(msgs);
		LogUtil.i(TAG, "-------已将解析后的消息插入到数据库，insertResult："+insertResult);
		// insertMessage returns the inserted messages; when any were inserted and the context is a
		// FacadeActivity, the page is told to refresh its unread marker.
		if(insertResult.size() > 0) {
			if(mContext instanceof FacadeActivity) {
				((FacadeActivity)mContext).getParentFragment().sendJavascript("setMessagePoint()");
			}
		}
		// The same response text is parsed again to read the result code.
		String resultCode = messageListParser.parser(result).getResultCode();
		SharedPreferences sp = mContext.getSharedPreferences("resultCode", 0);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("resultCode", resultCode);
		// commit writes synchronously, so the code is stored before this method returns.
		editor.commit();
		// The parsed list is returned whether or not its messages were newly inserted.
		return msgs;
	}
	
	/**
	 * 回传消息列表
	 * @param list 待回传列表
	 * @param accountId 用户账号
	 * @throws Exception
	 */
	public void postMessageList(List<MessagePO> list, String accountId) throws Exception, CLInvalidNetworkException {
		String urlAllName = Constants.POST_MESSAGE_LIST;
		String access_token = DoveSP.getInstance().get("key_logined_access_token");
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId",accountId);
		params.put("access_token",access_token);
		StringBuffer ids = new StringBuffer();
		// Ids are joined with commas and no trailing comma: ids "a", "b", "c" give "a,b,c"; a null
		// or empty list sends an empty string.
		if(list!=null && list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				MessagePO msg = list.get(i);
				ids.append(msg.getMessageId());
				if(i !=list.size()-1 ){
					ids.append(",");
				}
			}
		}
		params.put("messageIds",ids.toString());
		// The server's reply is ignored; only an exception signals failure.
		HttpUtil.doPost(params,urlAllName);
	}
	
}
