/*
 * String keys for group, page, trace and span fields; the last two keep the mixed-case X-B3 form,
 * while the rest are all lowercase.
 */
package com.ixrenix.apaas.flylog.probe;

public class LogConst {
    public final static String groupId = "groupid";

    public final static String pageName = "pagename";

    public final static String pageCode = "pagecode";

    public final static String traceId = "traceid";

    public final static String spanId = "spanid";

    public final static String parentSpanId = "parentspanid";

    public final static String traceParam = "traceparam";

    public final static String xb3TraceId = "X-B3-TraceId";

    public final static String xb3ParentSpanId = "X-B3-ParentSpanId";
}
