/*
 * Builds trace spans and reports finished ones through FlyLog. Root spans take the stored
 * TraceLogBean's code and a given parent span id, and child spans take the TraceParam from
 * parent.nextSpan(). Both kinds carry the caller's action text under "actionParams".
 * logTraceSpanEnd closes a span, records its result and status, and queues it asynchronously.
 */
package com.ixrenix.apaas.flylog;

import com.ixrenix.apaas.flylog.probe.SpanProbe;
import com.ixrenix.apaas.flylog.probe.TraceLogBean;
import com.ixrenix.apaas.flylog.probe.TraceParam;

import java.util.HashMap;

public class TraceProbeManager {

    private TraceLogBean traceLog;
    private FlyLog flyLog;


    public TraceProbeManager(TraceLogBean traceLog,FlyLog flyLog) {
        this.traceLog = traceLog;
        this.flyLog = flyLog;
    }

    //生成子span
    public SpanProbe makeNextSpanProbe(String probeName, SpanProbe parent, final String actionParam) {

        // parent must not be null, since nextSpan is called on it.
        TraceParam param = parent.nextSpan();

        return new SpanProbe(probeName, param).setAttribute(
                new HashMap<String, Object>() {
                    {
                        put("actionParams", actionParam);
                    }
                }
        );

    }

    public SpanProbe makeTraceSpanProbe(String parentSpanId, String androidUrl, final String actionParam) {
        // A root span is built from the stored TraceLogBean's code and the given parentSpanId.
        return new SpanProbe(androidUrl, traceLog.code, parentSpanId).setAttribute(
                new HashMap<String, Object>() {
                    {
                        put("actionParams", actionParam);
                    }
                }
        );

    }
    public void logTraceSpanEnd(SpanProbe parent, final String result, Boolean status) {

        // A null span is ignored and nothing is sent.
        if (parent == null) return;
        parent.end();
        parent.setAttribute(
                new HashMap<String, Object>() {
                    {
                        put("actionresult", result);
                    }
                }
        );
        // status is unboxed here, so it must not be null.
        if (status) {
            parent.setOKStatus();
        } else {
            parent.setErrorStatus();
        }
        // What end returns is passed as the SendProbeCallback that sendProbeAsync runs on the
        // caller's thread.
        flyLog.sendProbeAsync(parent.end());
    }
}
