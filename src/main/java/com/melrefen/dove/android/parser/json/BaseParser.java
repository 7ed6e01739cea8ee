/*
 * Base for the JSON reply parsers. parser expects an object carrying resultCode, resultMsg and
 * result, and wraps them in a DovePo. Each subclass builds the payload from result in
 * parser2Object and supplies object2Json for the reverse direction.
 */
package com.melrefen.dove.android.parser.json;

import com.selnotro.chameleon.util.LogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.DovePo;

public abstract class BaseParser<T> {
    /**
     * log tag
     */
    public static final String TAG = "BaseParser";

    /**
     * Returns null for null input or for a top-level value that is not an object; malformed text
     * makes Gson's JsonParser throw JsonSyntaxException instead. Example:
     * {"resultCode":"0","result":[...]} gives code "0" and the subclass's parsed payload.
     */
    public DovePo<T> parser(String json) {
        if (json == null) {
            LogUtil.w(TAG, "parser2Object json == null");
            return null;
        }

        DovePo<T> po = new DovePo<T>();
        JsonElement jsonElement = new JsonParser().parse(json);
        if (jsonElement.isJsonObject()) {
            // A reply without "result" passes null to parser2Object, while "result":null passes
            // JsonNull, so subclasses guard against both.
            JsonElement contJsonElement = jsonElement.getAsJsonObject().get("result");

            String resultCode = BasePO.getStringFromJson(jsonElement, "resultCode");
            String resultMsg = BasePO.getStringFromJson(jsonElement, "resultMsg");

            po.setResultCode(resultCode);
            po.setResultMsg(resultMsg);
            po.setResult(parser2Object(contJsonElement));
            LogUtil.i(TAG, "dove po>>" + po);
        } else {
            return null;
        }
        return po;
    }

    /**
     * Json 反转为对象
     *
     * @param json json内容
     * @return 返回解析的对象
     */
    protected abstract T parser2Object(JsonElement json);

    /**
     * 对象转实体Json
     *
     * @param obj 需要转换的对象
     * @return 返回Json内容
     */
    public abstract String object2Json(T obj);
}
