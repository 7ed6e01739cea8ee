package com.ixrenix.ipush.core.http.response;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

/**
 * Body of every operation response. data is kept as raw JSON text for the step that reads it.
 */
public class CommonResponse {

    @SerializedName("status")
    private int status;

    @SerializedName("msg")
    private String msg;

    @SerializedName("data")
    @JsonAdapter(RawStrAdapter.class)
    private String data;

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }
}
