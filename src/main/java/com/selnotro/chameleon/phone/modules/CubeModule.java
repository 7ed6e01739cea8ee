package com.selnotro.chameleon.phone.modules;

/**
 * 模块: one entry of the module server's list. showIntervalTime and timeUnit ("H", "M" or "S")
 * say how often the module shows by itself; an empty interval means never.
 */
public class CubeModule {

    private String identifier;

    private String name;

    private String version;

    private int build;

    private String downloadUrl;

    private String showIntervalTime;

    private String timeUnit;

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public int getBuild() {
        return build;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getShowIntervalTime() {
        return showIntervalTime;
    }

    public String getTimeUnit() {
        return timeUnit;
    }
}
