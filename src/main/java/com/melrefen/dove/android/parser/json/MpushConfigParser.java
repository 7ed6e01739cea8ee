/*
 * Reads a single config entry from the reply's "result" object into an MpushConfigPO with a code,
 * Chinese and English descriptions and a type, all kept as strings without defaults; object2Json
 * returns null.
 */
package com.melrefen.dove.android.parser.json;

import com.google.gson.JsonElement;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.MpushConfigPO;

/**
 * MPush消息数据
 */
public class MpushConfigParser extends BaseParser<MpushConfigPO> {
    @Override
    protected MpushConfigPO parser2Object(JsonElement contJsonElement) {
        // A null or JSON-null result gives a null payload in the DovePo.
        if (contJsonElement == null || contJsonElement.isJsonNull()) {
            return null;
        }
        MpushConfigPO po = new MpushConfigPO();

        String code = BasePO.getStringFromJson(contJsonElement, "code");
        String descCn = BasePO.getStringFromJson(contJsonElement, "descCn");
        String descEn = BasePO.getStringFromJson(contJsonElement, "descEn");
        String type = BasePO.getStringFromJson(contJsonElement, "type");

        po.setCode(code);
        po.setDescCn(descCn);
        po.setDescEn(descEn);
        po.setType(type);
        return po;
    }

    @Override
    public String object2Json(MpushConfigPO obj) {
        return null;
    }
}
