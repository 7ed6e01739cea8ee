/*
 * Holds custom permission names as string constants, so code can name them without repeating the
 * literal text.
 */
package com.melrefen.dove;

public final class Manifest
{

    /**
     * Each value is the fully qualified permission name under the app's package, in the form an
     * Android permission check expects.
     */
    public static final class permission
    {
        /**
         * 接收Mpush消息的权限
         */
        public static final String IPUSH_RECEIVE = "com.melrefen.dove.ipush.permission.IPUSH_RECEIVE";

        /**
         * REGISTRATION权限
         */
        public static final String IPUSH_REGIST = "com.melrefen.dove.ipush.permission.IPUSH_REGIST";
        
        /**
         * 接收MiPush消息的权限
         */
        public static final String MIPUSH_RECEIVE = "com.melrefen.dove.permission.MIPUSH_RECEIVE";
        
        /**
         * 处理推过来的消息的权限
         */
        public static final String PROCESS_PUSH_MSG = "com.melrefen.dove.permission.PROCESS_PUSH_MSG";
        
        /**
         * 锁屏推送接口
         */
        public static final String PUSH_PROVIDER = "com.melrefen.dove.permission.PUSH_PROVIDER";
        
        /**
         * 写锁屏推送接口
         */
        public static final String PUSH_WRITE_PROVIDER = "com.melrefen.dove.permission.PUSH_WRITE_PROVIDER";
        
    }
}
