/*
 * Turns the "result" object of a server reply into an AppUpdatePo with build number, id, version,
 * download url and description. BaseParser.parser calls parser2Object after reading the reply's
 * code and message, and object2Json returns null.
 */
package com.melrefen.dove.android.parser.json;

import com.google.gson.JsonElement;
import com.melrefen.dove.android.pojo.AppUpdatePo;
import com.melrefen.dove.android.pojo.BasePO;

/**
 * 应用版更新信息解析
 */
public class AppUpdateParser extends BaseParser<AppUpdatePo> {
    @Override
    protected AppUpdatePo parser2Object(JsonElement contJsonElement) {
        // A missing or JSON-null result gives a null payload inside the DovePo rather than an
        // empty update object.
        if (contJsonElement == null || contJsonElement.isJsonNull()) {
            return null;
        }
        AppUpdatePo appUpdatePo = new AppUpdatePo();

        Integer buildNumber = BasePO.getIntFromJson(contJsonElement, "build");
        Integer id = BasePO.getIntFromJson(contJsonElement, "id");
        String version = BasePO.getStringFromJson(contJsonElement, "version");
        String url = BasePO.getStringFromJson(contJsonElement, "url");
        String description = BasePO.getStringFromJson(contJsonElement, "description");

        // When the helper returns null for build or id, the value is stored as 0; the string
        // fields are passed through without defaults.
        appUpdatePo.setBuild(buildNumber != null ? buildNumber : 0);
        appUpdatePo.setUrl(url);
        appUpdatePo.setVersion(version);
        appUpdatePo.setDescription(description);
        appUpdatePo.setId(id != null ? id : 0);
        return appUpdatePo;
    }

    @Override
    public String object2Json(AppUpdatePo obj) {
        return null;
    }
}
