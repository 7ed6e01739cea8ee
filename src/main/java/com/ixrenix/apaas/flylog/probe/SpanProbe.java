/*
 * Records one tracing span as a Probe: it gathers attributes, timed events and a status, and end
 * stamps the finish time and hands the span back as a SendProbeCallback. nextSpan builds a
 * TraceParam that names this span as the parent and carries only the inheritable attributes.
 * properties flattens all of this and turns any Throwable stored in an exception event into type,
 * message and stack-trace strings.
 */
package com.ixrenix.apaas.flylog.probe;

import com.ixrenix.apaas.flylog.SendProbeCallback;
import com.ixrenix.apaas.flylog.utils.AnchoredClock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpanProbe extends Probe {
    public enum StatusCode
    {
        UNSET,  // 默认状态
        OK,     // Span执行成功
        ERROR   // 代码操作过程失败
    }

    private String traceId;
    public String spanId;
    private String parentSpanId;
    private String name;
    private HashMap<String, Object> attributes = new HashMap<>();
    private ArrayList<HashMap<String, Object>> events = new ArrayList<>();
    private StatusCode statusCode = StatusCode.UNSET;
    /**
     * start is copied from the construction-time epochNanos; end and duration stay 0 until end is
     * called.
     */
    private long start;
    private long end;
    private long duration;

    /**
     * Stays null until setInheritAttribute first runs, so nextSpan may pass null, which TraceParam
     * treats as empty.
     */
    private HashMap<String, Object> inheritAttributes = null;

    public SpanProbe(String name, String traceId, String parentSpanId) {
        this.start = this.epochNanos;
        this.end = 0;
        this.duration = 0;
        this.name = name;
        this.traceId = traceId;

        // The 32-character UUID with its dashes removed is cut at length/2 = 16, which keeps its
        // last 16 characters.
        spanId = UUID.randomUUID().toString().replace("-", "");
        spanId = spanId.substring(spanId.length() / 2);

        // A missing parent becomes an empty string, so the parentspanid field is never null.
        if (parentSpanId == null) {
            this.parentSpanId = "";
        }
        else {
            this.parentSpanId = parentSpanId;
        }
    }

    public SpanProbe(String name, TraceParam trace) {
        this(name, trace.getTraceId(), trace.parentSpanId);
        // trace.attributes apply only to this span; inheritAttributes are also kept for nextSpan.
        this.setAttribute(trace.attributes);
        this.setInheritAttribute(trace.inheritAttributes);
    }

    @Override
    String type() {
        return "span";
    }

    @Override
    Map<String, Object> properties() {
        Map<String, Object> ret = new HashMap<>();
        ret.put("traceid", traceId);
        ret.put("spanid", spanId);
        ret.put("parentspanid", parentSpanId);
        ret.put("name", name);
        ret.put("events", events);
        ret.put("attributes", attributes);
        ret.put("statuscode", statusCode.name());
        ret.put("statusmessage", "");
        ret.put("startepochnanos", start);
        ret.put("endepochnanos", end);
        ret.put("duration", duration);

        /* 将exception.throwable的Throwable转成实际内容 */
        try {
            // events is changed in place: each matching event's attributes map is replaced, so a
            // later call finds no throwable and leaves that event alone.
            for (HashMap< String, Object > evt: events) {
                if (!"exception".equals(evt.get("name"))) continue;
                if (evt.get("attributes") == null) continue;
                if (!(evt.get("attributes") instanceof Map)) continue;
                if (((Map) evt.get("attributes")).get("throwable") == null) continue;
                
                Throwable ex = (Throwable) ((Map)evt.get("attributes")).get("throwable");
                Map<String, Object> attr = new HashMap<>();
                // If reading the Throwable fails partway, attr keeps whatever was added before the
                // failure.
                try {
                    attr.put("exception.type", ex.getClass().getCanonicalName() == null ? "" : ex.getClass().getCanonicalName());
                    attr.put("exception.message", ex.getMessage() == null ? "" : ex.getMessage());

                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);
                    attr.put("exception.stacktrace", sw.toString());
                } catch (Throwable e2) {
                    e2.printStackTrace();
                }

                evt.put("attributes", attr);
            }
        } catch (Throwable e) {
            ret.put("throwable", e.toString());
        }

        return ret;
    }

    /**
     * Set attributes will inherit by sub-span
     */
    public SpanProbe setInheritAttribute(Map<String, Object> attributes) {
        if (inheritAttributes == null) {
            inheritAttributes = new HashMap<>();
        }
        // The entries are also copied into this span's own attributes; on a duplicate key the
        // newer value wins in both maps.
        inheritAttributes.putAll(attributes);
        setAttribute(attributes);
        return this;
    }

    /**
     * set attributes will not inherit by sub-span
     */
    public SpanProbe setAttribute(Map<String, Object> attributes) {
        this.attributes.putAll(attributes);
        return this;
    }

    public Object getAttribute(String key) {
        return this.attributes.get(key);
    }

    public SpanProbe addEvent(String name, Map<String, Object> attributes) {
        // A null map becomes an empty one; a map that is passed in is stored by reference, not
        // copied, and each event takes its own timestamp when it is added.
        Map<String, Object> finalAttribute = attributes == null ? new HashMap<String, Object>() : attributes;
        events.add(new HashMap<String, Object>() {{
            put("name", name);
            put("epochnanos", AnchoredClock.clock.getNowNS());
            put("attributes", finalAttribute);
        }});
        return this;
    }

    public SpanProbe addLog(String message) {
        addEvent("log", new HashMap<String, Object>(){{
            put("message", message);
        }});
        return this;
    }

    public SpanProbe recordException(String message) {
        // Stores a message string rather than a Throwable, so properties leaves this event
        // unchanged.
        addEvent("exception", new HashMap<String, Object>(){{
            put("exception.message", message);
        }});
        return this;
    }

    public SpanProbe setStatusCode(StatusCode code) {
        this.statusCode = code;
        return this;
    }

    public SpanProbe setErrorStatus() {
        return setStatusCode(StatusCode.ERROR);
    }

    public SpanProbe setOKStatus() {
        return setStatusCode(StatusCode.OK);
    }

    public SendProbeCallback end() {
        // Calling end again recomputes both values from the current time, e.g. start 1000 and end
        // 4500 give a duration of 3500.
        end = AnchoredClock.clock.getNowNS();
        duration = end - start;
        return () -> this;
    }

    public TraceParam nextSpan() {
        // This span's id becomes the child's parent; passing null for the third argument leaves
        // the child's plain attributes empty.
        return new TraceParam(traceId, spanId, null, inheritAttributes);
    }


}
