/*
 * Stores pending message acks as strings in a named store through StringUtil, one entry per key
 * with the value "bizCode,msgId", and converts those strings back into CachedMsg objects.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MsgCache {


    public static void putMessage(Context context, String bizCode, String key, String msgId)  {
        StringUtil.INSTANCE.putString(context, "MSG_CACHE", key, bizCode + "," + msgId);
    }

    public static Map<String, CachedMsg> loadMessages(Context context) {
        // The lock is the interned "MSG_CACHE" string, which
        // CustomRegChannel.reissueCachedMessages also locks on. Each value is split on commas and
        // only the first two pieces are used, so a value needs at least one comma: "news,42" gives
        // bizCode news and msgId 42.
        synchronized ("MSG_CACHE") {
            Map<String, CachedMsg> cachedMessages = new HashMap<>();
            Map<String, ?> all = StringUtil.INSTANCE.getAll(context, "MSG_CACHE");
            for (String key : all.keySet()) {
                String[] pair = all.get(key).toString().split(",");
                CachedMsg cm = new CachedMsg();
                cm.bizCode = pair[0];
                cm.msgId = pair[1];
                cachedMessages.put(key, cm);
            }
            return cachedMessages;
        }
    }

    public static void saveMessages(Context context, Map<String, CachedMsg> map) {
        synchronized ("MSG_CACHE") {
            Map<String, String> data = new HashMap<>();
            for (String key:map.keySet()){
                data.put(key, map.get(key).bizCode+","+map.get(key).msgId);
            }
            StringUtil.INSTANCE.putAll(context, "MSG_CACHE", data);
        }
    }

    public static interface MsgCacheWriter {
        void onCacheEntry(String uuid, String bizCode, String msgId);
    }

    public static class CachedMsg {
        public String bizCode;
        public String msgId;

        public CachedMsg(){

        }
        public CachedMsg(String bizCode, String msgId) {
            this.bizCode = bizCode;
            this.msgId = msgId;
        }
    }
}
