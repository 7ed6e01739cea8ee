package com.ixrenix.ipush.core;

public interface IPushEventListener {

    /**
     * 失败回调
     * @param errCode 错误码
     */
    void failedHandler(int errCode, Exception ex);

    /**
     * 服务端下发xwId结果
     * @param id 服务端唯一标识
     */
    void onReceiveXwId(String id);

    /**
     * 厂商通道下发注册id结果
     * @param manuId 厂商通道注册id
     */
    default void onRecvManuId(String manuId) {

    }
}
