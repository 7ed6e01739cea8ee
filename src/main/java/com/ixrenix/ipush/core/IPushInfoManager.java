/*
 * Singleton exposing SDK and device details. The channel queries delegate to IPushClient and so
 * pass through the authorization proxy. The version values are fixed constants, and the device
 * model and vendor come from Build and DeviceUtil.
 */
package com.ixrenix.ipush.core;

import android.os.Build;

import com.ixrenix.ipush.core.utils.DeviceUtil;

import java.util.List;

/**
 * iPush信息管理器
 */
public class IPushInfoManager {
    public static IPushInfoManager INSTANCE = new IPushInfoManager();

    private IPushInfoManager() {

    }

    public String getCurrentChannel() {
        return IPushClient.getCurrentChannel();
    }

    /**
     * 获取sdk版本号
     */
    @Deprecated
    public int getSDKVersion() {
        return 50;
    }

    public String getBuildVersion() {
        return "5.1.0.1";
    }

    public String getDeviceInfo() {
        return Build.MODEL;
    }

    public String getDeviceManu() {
        return DeviceUtil.INSTANCE.getVendorName();
    }

    /**
     * 获取项目可用的推送通道信息
     * @return 可用通道列表
     */
    public List<String> getEnableChannels() {
        return IPushClient.getEnableChannels();
    }
}
