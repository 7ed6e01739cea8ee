package com.ixrenix.ipush.core.data;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * A message of the own channel. pushType 0 is a notification, 1 a pass-through message.
 */
public class IPushCustomMsg {

    @SerializedName("msgId")
    private String msgId;

    @SerializedName("title")
    private String title;

    @SerializedName("content")
    private String content;

    @SerializedName("pushType")
    private int pushType;

    @SerializedName("image")
    private String image;

    @SerializedName("clickAction")
    private ClickAction clickAction;

    @SerializedName("extra")
    private Map<String, Object> extra;

    public String getMsgId() {
        return msgId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getPushType() {
        return pushType;
    }

    public String getImage() {
        return image;
    }

    public ClickAction getClickAction() {
        return clickAction;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    /**
     * type 1 opens url as a uri, type 2 starts the activity whose action is url, others the
     * launcher.
     */
    public static class ClickAction {
        @SerializedName("type")
        private int type;

        @SerializedName("url")
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
