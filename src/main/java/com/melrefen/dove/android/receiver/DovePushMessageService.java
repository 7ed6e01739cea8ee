package com.melrefen.dove.android.receiver;

import android.content.Context;
import android.util.Log;

import com.evdalix.android.control.javabean.PushMessage;
import com.evdalix.android.control.service.PushMessageService;
import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melrefen.dove.android.parser.xml.MdmMessageParser;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.MdmMessagePO;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class DovePushMessageService extends PushMessageService {
	
	private static final String TAG = "DovePushMessageService";
	
    private static int pendingIntentIndex;
    private static int notificactionIndex;
    private Context mContext;

	@Override
	public void messagesArrived(Context context, String message, PushMessage pushMessage) {
		LogUtil.v(TAG, "pushMessage>>"+ message);
		mContext = context;
		MdmMessageParser mdmMessageParser = new MdmMessageParser();
		// Parse failures are only printed. Whether anything is shown then depends on what
		// getMdmMessagePO returns.
		try {
			mdmMessageParser.parser(message);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		MdmMessagePO po = mdmMessageParser.getMdmMessagePO();
		if(po!=null){
			String uri = po.getUri();
			// Any JSON value other than an object falls back to a notification without gid or id.
			JsonElement uriJson = new JsonParser().parse(uri);
			if(uriJson.isJsonObject()){
				String gid = BasePO.getStringFromJson(uriJson, "gid");
				String idStr = BasePO.getStringFromJson(uriJson, "id");
				showNotifcation(po.getMsgContent(),gid,idStr);
			}else{
				showNotifcation(po.getMsgContent(),null,null);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Exceptions from the parent teardown are logged at debug level and swallowed, so
		// destruction never propagates them.
		try {
			super.onDestroy();
		} catch (Exception e) {
			Log.d("DovePushMessageService onDestroy",e.getMessage());
		}
	}
	
	private void showNotifcation(String content,String gid,String id){
		
	}
	
    public static void showNotifcation(Context mContext,String content) {
        
    }
}
