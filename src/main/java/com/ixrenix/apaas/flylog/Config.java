package com.ixrenix.apaas.flylog;

import java.util.Map;

public class Config {
    //SDK是否启用 默认启用
    public static boolean isEnable = true;
    /**
     * Collection endpoint, the project given as a query parameter. The system property
     * flylog.address points it at another host.
     */
    public static String address = System.getProperty("flylog.address", "http://203.0.113.10:2348/?project=apaas_app");
    public static Map<String, Object> probeConfig;

}
