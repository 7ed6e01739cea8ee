/*
 * Contract each push channel implements: check device support, register to obtain a regId,
 * unregister, and expose the regId.
 */
package com.ixrenix.ipush.core;

import android.content.Context;

public interface IPushRegistrar {

    /**
     * 注册并获取推流通道的RegId
     */
    void register(Context context, IPushProcessor processor) throws Exception;

    /**
     * 取消注册
     */
    void unregister(Context context);

    /**
     * 检查本设备对此通道的支持情况
     */
    boolean isSupport(Context context);

    String getRegId();
}
