/*
 * Wraps a parsed JSON reply. result is true only when the object exists and its result field reads
 * as true; fail builds an instance with no object, whose result is false and whose data is null.
 */
package com.ixrenix.apaas.flylog.utils.httpclient;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public class Result {
    private JSONObject jsonObject;

    Result(@Nullable JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public boolean result() {
        return jsonObject != null && jsonObject.optBoolean("result");
    }

    @Nullable
    public Object data() {
        return jsonObject == null ? null : jsonObject.opt("data");
    }

    static Result fail() {
        return new Result(null);
    }
}
