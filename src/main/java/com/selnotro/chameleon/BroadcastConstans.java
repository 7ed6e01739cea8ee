package com.selnotro.chameleon;

/**
 * 广播常量: actions of the framework's broadcasts.
 */
public class BroadcastConstans {

    /** 跳转到模块管理 */
    public static final String JumpToCubeManager = "com.selnotro.chameleon.JumpToCubeManager";

    /** 切换皮肤 */
    public static final String CHANGE_SKIN = "com.selnotro.chameleon.CHANGE_SKIN";

    /** 模块自动下载进度 */
    public static final String MODULE_AUTODOWNLOAD_PROGERSS = "com.selnotro.chameleon.MODULE_AUTODOWNLOAD_PROGERSS";
}
