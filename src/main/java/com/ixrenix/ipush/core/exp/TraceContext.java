/*
 * Starts a trace with a random 32-hex-character id shared by all spans.
 */
package com.ixrenix.ipush.core.exp;

import java.util.UUID;

public class TraceContext {
    public String traceId;
    public TraceContext(String name){
        traceId = UUID.randomUUID().toString().replaceAll("-", "");
    }
}
