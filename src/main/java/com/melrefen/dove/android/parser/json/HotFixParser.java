/*
 * Builds a HotFixPO from the reply's "result" object, holding the build number, version, patch url
 * and the mainDecompress flag. It plugs into BaseParser.parser, and object2Json returns null.
 */
package com.melrefen.dove.android.parser.json;

import com.google.gson.JsonElement;
import com.melrefen.dove.android.pojo.BasePO;
import com.melrefen.dove.android.pojo.HotFixPO;

/**
 * 热修复版本信息解析
 */
public class HotFixParser extends BaseParser<HotFixPO> {
    public HotFixParser() {
    }

    @Override
    protected HotFixPO parser2Object(JsonElement contJsonElement) {
        // A null or JSON-null result gives a null payload.
        if (contJsonElement == null || contJsonElement.isJsonNull()) {
            return null;
        }
        HotFixPO hotFixPO = new HotFixPO();

        Integer buildNumber = BasePO.getIntFromJson(contJsonElement, "build");
        String version = BasePO.getStringFromJson(contJsonElement, "version");
        String url = BasePO.getStringFromJson(contJsonElement, "url");
        Boolean mainDecompress = BasePO.getBooleanFromJson(contJsonElement, "mainDecompress");

        // Only the build number gets a default (0 when the helper returns null); mainDecompress is
        // passed on as returned.
        hotFixPO.setBuildNumber(buildNumber != null ? buildNumber : 0);
        hotFixPO.setUrl(url);
        hotFixPO.setVersion(version);
        hotFixPO.setMainDecompress(mainDecompress);
        return hotFixPO;
    }

    @Override
    public String object2Json(HotFixPO obj) {
        return null;
    }
}
