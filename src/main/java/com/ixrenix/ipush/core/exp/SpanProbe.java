/*
 * A span record whose getProperties() lays out ids, name, events, attributes, status and
 * nanosecond timing as one map for BaseProbe.make(). The constructor stamps the start time and a
 * random span id. end() records the finish time and duration and passes the span to FlyLogSender.
 * Before the map is returned, exception events holding a Throwable are rewritten into plain type,
 * message and stack-trace strings.
 */
package com.ixrenix.ipush.core.exp;

import com.ixrenix.apaas.flylog.utils.AnchoredClock;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class SpanProbe extends BaseProbe{
    // 链路ID
    public String traceId;
    // SpanId
    public String spanId;
    // 父SpanId
    public String parentSpanId ;
    // Span名称
    public String name;
    // 开始时间
    public long startEpochNanos;
    // 结束时间
    public long endEpochNanos ;
    // 执行时长
    public long duration ;
    // 状态码 UNSET = 1; OK = 2; ERROR = 3;
    public int statusCode = SpanStatus.UNSET;
    // Annotations
    public ArrayList<HashMap<String, Object>> events = new ArrayList<>();
    // Attributes
    public HashMap<String, Object> attributes =new HashMap<>();
    /**
     * Stays null until addExtra runs; ProbeManager copies it into child spans.
     */
    public HashMap<String,Object> extra=null;
    public SpanProbe(String name,String traceId,String parentSpanId){

        // startNanos is already set by the BaseProbe field initializer, so the start is the moment
        // of construction.
        startEpochNanos = startNanos;
        endEpochNanos = 0;
        duration = 0;

        this.name = name;
        this.traceId = traceId;
        String sid= UUID.randomUUID().toString().replace("-","");
        // A UUID without dashes has 32 hex characters; substring(16) keeps the last 16 as the span
        // id.
        this.spanId = sid.substring(sid.length()/2);
        // A null parent becomes an empty string, which marks a span with no parent.
        if(parentSpanId == null ){
            this.parentSpanId = "";
        }
        else
        {
            this.parentSpanId = parentSpanId;
        }


    }

    /**
     * Entries go into both extra and attributes, so inherited values are reported in the
     * attributes too.
     */
    public SpanProbe addExtra(Map<String, Object> attrs) {
        if(this.extra == null) {
            this.extra = new HashMap<>();
        }
        this.extra.putAll(attrs);
        this.attributes.putAll(attrs);
        return this;
    }

    public SpanProbe addAttributes(Map<String, Object> attrs) {
        this.attributes.putAll(attrs);
        return this;
    }
    @Override
    public Map<String, Object> getProperties() {

        Map<String, Object> data = new HashMap<>();

        data.put("traceid", traceId);
        data.put("spanid", spanId);
        data.put("parentspanid", parentSpanId);
        data.put("name", name);

        data.put("events", events);
        data.put("attributes", attributes);

        // An unknown status code makes statusName throw outside the try below, which
        // BaseProbe.make() turns into an exception JSON object.
        data.put("statuscode", SpanStatus.statusName(statusCode));
        data.put("statusmessage", "");

        data.put("startepochnanos", startEpochNanos);
        data.put("endepochnanos", endEpochNanos);
        data.put("duration", duration);
        try {

            // data holds the same events list, so in-place rewrites below show in the returned
            // map.
            for(HashMap<String, Object> evt: events){
                if("exception".equals(evt.get("name"))){
                    if(evt.get("attributes") != null){
                        if(evt.get("attributes") instanceof Map){
                            Map<?, ?> attrs = (Map<?, ?>) evt.get("attributes");
                            if(attrs!= null){
                                if(attrs.get("throwable") != null){
                                    Throwable throwable= (Throwable) attrs.get("throwable");

                                    HashMap<String, Object> eventAttr=  new HashMap<>();
                                    try {
                                        assert throwable != null;
                                        eventAttr.put("exception.type", throwable.getClass().getCanonicalName() != null ? throwable.getClass().getCanonicalName() : "");
                                        eventAttr.put("exception.message", throwable.getMessage() != null ? throwable.getMessage() : "");
                                        StringWriter stackTraceString = new StringWriter();
                                        throwable.printStackTrace(new PrintWriter(stackTraceString));
                                        eventAttr.put("exception.stacktrace", stackTraceString.toString());
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }

                                    // The rewritten attributes no longer hold a throwable key, so
                                    // later calls leave this event as it is.
                                    evt.put("attributes", eventAttr);
                                }

                            }
                        }

                    }

                }
            }

        }catch (Throwable t){
            // A non-Throwable value under throwable, for example, causes a ClassCastException and
            // is reported here instead of failing.
            data.put("throwable", t.toString());
        }
        return data;
    }

    public void end() {
        // Each call restamps the end time and sends the span again, so calling end twice sends two
        // records.
        endEpochNanos = AnchoredClock.clock.getNowNS();
        duration = endEpochNanos - startEpochNanos;
        FlyLogSender.sendProbe(this);
    }

}
