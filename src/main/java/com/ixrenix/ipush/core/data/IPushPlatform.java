/*
 * Pairs a platform name with its registration id; both default to empty strings.
 */
package com.ixrenix.ipush.core.data;

/**
 * <class-description>
 *     平台参数类
 * <br/>
 */
public class IPushPlatform {

    /**平台名*/
    public String platform="";

    /**push id*/
    public String regId="";


    public IPushPlatform(String platform, String regId) {
        this.platform = platform;
        this.regId = regId;
    }
}
