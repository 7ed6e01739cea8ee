package com.ixrenix.apaas.flylog.probe;

/**
 * Level of a log record; the raw text ends its record type, e.g. "log.debug".
 */
public enum Priority {
    d("debug"),
    e("error"),
    i("info");

    private final String raw;

    Priority(String raw) {
        this.raw = raw;
    }

    public String getRaw() {
        return raw;
    }
}
