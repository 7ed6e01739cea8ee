/*
 * Converts between message-group lists and JSON. parser2Object maps each element of the reply's
 * "result" array to a MessageGroupPO with an id and a name. object2Json wraps groups back into a
 * pretty-printed {"result":[...]} document that also carries unread and total message counts.
 */
package com.melrefen.dove.android.parser.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.MessageGroupPO;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息组列表解析
 */
public class MessageGroupListParser extends BaseParser<List<MessageGroupPO>> {
    public MessageGroupListParser() {
    }

    @Override
    protected List<MessageGroupPO> parser2Object(JsonElement contJsonElement) {
        // A missing or non-array result gives an empty list, never null, so callers can iterate
        // without a check.
        List<MessageGroupPO> list = new ArrayList<MessageGroupPO>();

        if (contJsonElement == null || !contJsonElement.isJsonArray()) {
            return list;
        }
        JsonArray arrayContent = contJsonElement.getAsJsonArray();
        for (int i = 0; i < arrayContent.size(); i++) {
            JsonElement jsonElement = arrayContent.get(i);
            MessageGroupPO po = new MessageGroupPO();
            // Only groupId and groupName are read; the counts written by object2Json are not read
            // back here, so a round trip loses them.
            String groupId = BasePO.getStringFromJson(jsonElement, "groupId");
            String groupName = BasePO.getStringFromJson(jsonElement, "groupName");
            po.setGroupId(groupId);
            po.setGroupName(groupName);
            list.add(po);
        }
        return list;
    }

    @Override
    public String object2Json(List<MessageGroupPO> obj) {
        // serializeNulls makes a group with a null id or name appear as "groupId": null instead of
        // dropping the key; pretty printing adds line breaks and indentation.
        Gson gson = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .serializeNulls()
                .setPrettyPrinting()
                .create();
        JsonObject jsonObject = new JsonObject();
        JsonArray jsonArray = new JsonArray();

        // A null or empty list still produces {"result": []}.
        if(obj != null) {
            for(int i=0; i<obj.size(); i++) {
                MessageGroupPO po = obj.get(i);
                JsonObject jsonObject1 = new JsonObject();
                jsonObject1.addProperty("groupId", po.getGroupId());
                jsonObject1.addProperty("groupName", po.getGroupName());
                jsonObject1.addProperty("unReadCount", po.getUnReadMessageCount());
                jsonObject1.addProperty("messageCount", po.getMessageCount());
                jsonArray.add(jsonObject1);
            }
        }
        jsonObject.add("result", jsonArray);
        return gson.toJson(jsonObject);
    }
}
