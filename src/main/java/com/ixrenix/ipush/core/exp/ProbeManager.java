/*
 * Holds the trace context and creates child spans: startSpan copies a parent span's trace and span
 * ids and its extra map into a new span, then attaches the log text as actionParams.
 */
package com.ixrenix.ipush.core.exp;

import java.util.HashMap;
import java.util.Map;

public class ProbeManager {
    public TraceContext traceInfo;

    public ProbeManager(TraceContext traceinfo){
        this.traceInfo = traceinfo;
    }

    public SpanProbe startSpan(String activity, SpanProbe rootSpan, String logText) {

        // The trace id comes from the parent span, not from traceInfo, so a child always joins its
        // parent's trace.
        String traceId = rootSpan.traceId;
        String parentId = rootSpan.spanId;

        HashMap<String, Object> extra = rootSpan.extra;
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        Map<String, Object> extraTip = new HashMap<String, Object>();


        parentId = parentId.isEmpty() ? "" : parentId;

        // The child's extra goes through addExtra, so inherited extra entries also land in its
        // attributes.
        if(extra !=null){
            extraTip.putAll(extra);
        }
        SpanProbe probe=new SpanProbe(activity,traceId,parentId);

        probe.addAttributes(attributes);
        probe.addExtra(extraTip);
        probe.attributes.putAll(new ActionParams(this,logText));
        return probe;
    }
}
