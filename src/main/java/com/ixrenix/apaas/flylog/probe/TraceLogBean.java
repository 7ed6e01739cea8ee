/*
 * Pairs a title with a random 32-character hex code that is made when the object is created.
 */
package com.ixrenix.apaas.flylog.probe;

import java.util.UUID;

public class TraceLogBean {
    public String code = UUID.randomUUID().toString().replaceAll("-", "");
    public String title;
    public TraceLogBean(String title){
        this.title = title;
    }
}
