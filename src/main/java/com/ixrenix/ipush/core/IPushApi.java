package com.ixrenix.ipush.core;

import android.content.Context;

import java.util.ArrayList;

public interface IPushApi {

    void init(Context context, String xwKey, IPushEventListener listener);

    /**
     * 绑定别名
     * @param alias 别名
     */
    void bindAlias(Context context, String alias);

    /**
     * 解绑别名
     * @param alias 别名
     */
    void unbindAlias(Context context, String alias);

    /**
     * 上报点击事件给服务器
     *
     * @param msgId xwMgsId
     */
    void reportClickEvent(Context context, String msgId);

    ArrayList<String> getEnableChannels();

    /**
     * 获取通道regId
     * @param context          context
     * @return regId
     */
    String getChannelRegId(Context context);

    /**
     * 获取透传通道标识
     */
    String getPassThroughRegId(Context context);

    String getCurrentChannel();

    void scribeTopic(int tpcType);

    void unsubscribeTopic(int tpcType);

    void requestHistoryMsg(Context context, String tpcId);

    void release(Context context);
}
