package com.ixrenix.ipush.core.biz;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The channels the server offers this app, from the channel list response.
 */
public class SupportChannelResp {

    @SerializedName("supportChannelList")
    private List<String> supportChannelList;

    @SerializedName("passThroughChannel")
    private String passThroughChannel;

    public List<String> getSupportChannelList() {
        return supportChannelList;
    }

    public String getPassThroughChannel() {
        return passThroughChannel;
    }
}
