package com.ixrenix.apaas.flylog;

import java.util.Map;

public class Config {
    //SDK是否启用 默认启用
    public static boolean isEnable = true;
    /**
     * Default collection endpoint; the project is given as a query parameter.
     */
    public static String address = "http://203.0.113.10:2348/?project=apaas_app";
    public static Map<String, Object> probeConfig;

}
