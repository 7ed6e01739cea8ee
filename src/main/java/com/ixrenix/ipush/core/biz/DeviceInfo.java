/*
 * Value object that Gson serializes, each field under the key named in its SerializedName. There
 * are no setters, so the constructor fixes all values.
 */
package com.ixrenix.ipush.core.biz;

import com.google.gson.annotations.SerializedName;

/**
 * The device part of a StateInfo report.
 */
public class DeviceInfo {

    @SerializedName("platform")
    private int platform;

    @SerializedName("deviceId")
    private String deviceId;

    @SerializedName("osVersion")
    private String osVersion;

    @SerializedName("brand")
    private String brand;

    @SerializedName("model")
    private String model;

    public DeviceInfo(int platform, String deviceId, String osVersion, String brand, String model) {
        this.platform = platform;
        this.deviceId = deviceId;
        this.osVersion = osVersion;
        this.brand = brand;
        this.model = model;
    }
}
