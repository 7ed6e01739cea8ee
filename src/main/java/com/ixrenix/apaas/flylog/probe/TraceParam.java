/*
 * Carries what a child span needs from its parent: the trace id, the parent span id, per-span
 * attributes and inheritable attributes, with null or empty inputs turned into empty values.
 */
package com.ixrenix.apaas.flylog.probe;

import java.util.HashMap;
import java.util.Map;

public class TraceParam {
    private String traceId;

    public String parentSpanId;

    public Map<String, Object> attributes = new HashMap<>();


    /**
     * attributes which span will inherit from parents
     */
    public Map<String, Object> inheritAttributes = new HashMap<>();

    public TraceParam(String traceId, String parentSpanId, Map<String, String> attributes, Map<String, Object> inheritAttributes) {
        this.traceId = traceId;

        if (parentSpanId == null || parentSpanId.isEmpty()) {
            this.parentSpanId = "";
        } else {
            this.parentSpanId = parentSpanId;
        }
        // Entries are copied into this object's own maps, so later changes to the maps passed in
        // do not reach it.
        if (attributes != null) {
            this.attributes.putAll(attributes);
        }
        if (inheritAttributes != null) {
            this.inheritAttributes.putAll(inheritAttributes);
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public Map<String, Object> toMap() {
        Map<String, Object> dict = new HashMap<>();
        dict.put("traceid", traceId);
        dict.put("parentspanid", parentSpanId);
        // Inheritable entries are merged flat beside the two ids, and they overwrite traceid or
        // parentspanid if they use those keys.
        if (inheritAttributes != null) {
            dict.putAll(inheritAttributes);
        }
        return dict;
    }
}
