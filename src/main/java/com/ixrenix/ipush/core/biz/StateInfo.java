/*
 * Holds the app's identifiers, registration ids, push channel, channel type, SDK version code and
 * device details as one record for Gson. Each field has a @SerializedName equal to its own name,
 * so the JSON keys stay fixed even if a Java field is renamed. The constructor fills every field
 * at once, and the plain getters and setters read or replace them one by one.
 */
package com.ixrenix.ipush.core.biz;

import com.google.gson.annotations.SerializedName;

/**
 * <class-description>
 *     应用的基本信息和设备信息
 * <br/>
 * <p>
 * </class-description>
 */
public class StateInfo {

    @SerializedName("pushChannel")
    private String pushChannel;

    @SerializedName("thirdRegId")
    private String thirdRegId;

    @SerializedName("appId")
    private String appId;

    @SerializedName("appKey")
    private String appKey;

    @SerializedName("channelType")
    private int channelType;

    /**
     * Gson writes this as a nested JSON object under "deviceInfo", or leaves the key out when it
     * is null under Gson's default settings.
     */
    @SerializedName("deviceInfo")
    private DeviceInfo deviceInfo;

    @SerializedName("xwRegId")
    private String xwRegId;

    @SerializedName("sdkVersionCode")
    private int sdkVersionCode;

    /**
     * Parameters come in a different order from the fields, and five of them are Strings, so a
     * swapped pair such as xwRegId and thirdRegId still compiles and is only visible in the output
     * JSON.
     */
    public StateInfo(String appId, String appKey,String xwRegId, String thirdRegId, String pushChannel
            ,int channelType,int sdkVersionCode ,DeviceInfo deviceInfo) {
        this.pushChannel = pushChannel;
        this.thirdRegId = thirdRegId;
        this.appId = appId;
        this.appKey = appKey;
        this.channelType = channelType;
        this.deviceInfo = deviceInfo;
        this.xwRegId = xwRegId;
        this.sdkVersionCode = sdkVersionCode;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannelType() {
        return channelType;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public String getPushChannel() {
        return pushChannel;
    }

    public int getSdkVersionCode() {
        return sdkVersionCode;
    }

    public String getThirdRegId() {
        return thirdRegId;
    }

    public String getXwRegId() {
        return xwRegId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setPushChannel(String pushChannel) {
        this.pushChannel = pushChannel;
    }

    public void setSdkVersionCode(int sdkVersionCode) {
        this.sdkVersionCode = sdkVersionCode;
    }

    public void setThirdRegId(String thirdRegId) {
        this.thirdRegId = thirdRegId;
    }

    public void setXwRegId(String xwRegId) {
        this.xwRegId = xwRegId;
    }
}
