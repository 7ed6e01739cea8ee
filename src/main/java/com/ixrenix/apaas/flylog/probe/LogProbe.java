/*
 * A Probe for one log message: type gives "log", or "log." plus the priority's raw value, and
 * properties yields the message with an optional tag, which Probe.make turns into the JSON
 * properties field.
 */
package com.ixrenix.apaas.flylog.probe;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogProbe extends Probe {
    private final Priority priority;
    private final String tag;
    private final String message;

    @Override
    String type() {
        if (priority == null) {
            return "log";
        }

        return "log." + priority.getRaw();
    }

    public LogProbe(@Nullable Priority priority, @Nullable String tag, @NotNull String message) {
        super();
        this.priority = priority;
        this.tag = tag;
        this.message = message;
    }

    @Override
    Map<String, Object> properties() {
        // LinkedHashMap keeps tag ahead of message in the JSON; when tag is null the key is left
        // out entirely.
        LinkedHashMap<String, Object> ret = new LinkedHashMap<>();
        if (tag != null)
            ret.put("tag", tag);
        ret.put("message", message);
        return ret;
    }
}
