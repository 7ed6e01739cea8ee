/*
 * Converts between message lists and JSON. parser2Object walks the reply's "result" array and
 * fills one MessagePO per element with texts, English variants, group and organisation data, a
 * lifetime in days, and times taken from the nested extras object; every parsed message starts
 * unread. object2Json writes a smaller set of fields back into a pretty-printed {"result":[...]}
 * document.
 */
package com.melrefen.dove.android.parser.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.MessagePO;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表解析
 */
public class MessageListParser extends BaseParser<List<MessagePO>> {
    @Override
    protected List<MessagePO> parser2Object(JsonElement contJsonElement) {
        // Missing or non-array content yields an empty list instead of null.
        List<MessagePO> list = new ArrayList<MessagePO>();
        if (contJsonElement == null || !contJsonElement.isJsonArray()) {
            return list;
        }
        JsonArray arrayContent = contJsonElement.getAsJsonArray();
        int arrayContentSize = arrayContent.size();
        for (int i = 0; i < arrayContentSize; i++) {
            MessagePO po = new MessagePO();
            JsonElement jsonElement = arrayContent.get(i);

            String title = BasePO.getStringFromJson(jsonElement, "title");
            String content = BasePO.getStringFromJson(jsonElement, "content");
            String extras = BasePO.getStringFromJson(jsonElement, "extras");
            String receiveTime = BasePO.getStringFromJson(jsonElement, "receiveTime");
            // The reply key is "id", but object2Json writes the same value under "messageId", so
            // its output does not have the shape this method reads.
            String messageId = BasePO.getStringFromJson(jsonElement, "id");
            String groupId = BasePO.getStringFromJson(jsonElement, "groupId");
            String url = BasePO.getStringFromJson(jsonElement, "url");
            String sOrgCode = BasePO.getStringFromJson(jsonElement, "orgCode");
            String groupName = BasePO.getStringFromJson(jsonElement, "groupName");
            String groupNameEn = BasePO.getStringFromJson(jsonElement, "groupNameEn");
            String titleEn = BasePO.getStringFromJson(jsonElement, "titleEn");
            String contentEn = BasePO.getStringFromJson(jsonElement, "contentEn");
            // aliveDays arrives as text: a null value or the literal string "null" gives 0, "7"
            // gives 7, and any other non-numeric text makes Integer.parseInt throw
            // NumberFormatException out of the whole parse.
            String sAliveDays = BasePO.getStringFromJson(jsonElement, "aliveDays");
            int nAliveDays = 0;
            if (sAliveDays != null && ! "null".equals(sAliveDays)) {
                nAliveDays = Integer.parseInt(sAliveDays);
            }
            String endTime = null;
            String sendTime = null;
            String pubTime = null;
            // Times come from the nested extras object. For an array element that is not an
            // object, all three stay null. For an object, endTime becomes "" when the helper
            // returns null, but sendTime and pubTime are left as returned.
            if (jsonElement.isJsonObject()) {
                JsonElement jsonExtra = jsonElement.getAsJsonObject().get("extras");
                endTime = BasePO.getStringFromJson(jsonExtra, "endTime");
                endTime = endTime == null ? "" : endTime;
                sendTime = BasePO.getStringFromJson(jsonExtra, "sendTime");
                pubTime = BasePO.getStringFromJson(jsonExtra, "pubTime");
            }
            po.setPubTime(pubTime);
            po.setSendTime(sendTime);
            po.setContent(content);
            po.setTitle(title);
            po.setExtras(extras);
            po.setGroupId(groupId);
            po.setMessageId(messageId);
            // Every parsed message is marked unread, whatever the reply contains.
            po.setRead(false);
            po.setReceiveTime(receiveTime);
            po.setUrl(url);
            po.setOrgCode(sOrgCode);
            po.setGroupName(groupName);
            po.setGroupNameEn(groupNameEn);
            po.setTitleEn(titleEn);
            po.setContentEn(contentEn);
            po.setAliveDays(nAliveDays);
            po.setEndTime(endTime);
            list.add(po);
        }
        return list;
    }

    @Override
    public String object2Json(List<MessagePO> mList) {
        // Same Gson setup as the group list: null values are written out and output is indented.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();
        JsonParser parser = new JsonParser();

        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                MessagePO po = mList.get(i);
                JsonObject jsonObject1 = new JsonObject();
                // Only these nine fields plus extras are written; the English texts, aliveDays and
                // the three times are not serialized.
                jsonObject1.addProperty("title", po.getTitle());
                jsonObject1.addProperty("content", po.getContent());
                jsonObject1.addProperty("messageId", po.getMessageId());
                jsonObject1.addProperty("groupId", po.getGroupId());
                jsonObject1.addProperty("groupName", po.getGroupName());
                jsonObject1.addProperty("url", po.getUrl());
                jsonObject1.addProperty("receiveTime", po.getReceiveTime());
                jsonObject1.addProperty("isRead", po.isRead());
                jsonObject1.addProperty("orgCode", po.getOrgCode());

                // Extras are parsed again so they are nested as JSON rather than written as a
                // quoted string; a message without extras gets null.
                JsonElement needEl = po.getExtras() == null ? null : parser.parse(po.getExtras());

                // Adding a null element stores JsonNull, which serializeNulls then writes as
                // "extras": null.
                jsonObject1.add("extras", needEl);
                jsonArray.add(jsonObject1);
            }
        }
        jsonObject.add("result", jsonArray);
        return gson.toJson(jsonObject);
    }
}
