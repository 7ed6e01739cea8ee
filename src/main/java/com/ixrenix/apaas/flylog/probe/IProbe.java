/*
 * Anything that can turn itself into a flat string-to-string record.
 */
package com.ixrenix.apaas.flylog.probe;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

public interface IProbe {
    @NotNull
    public Map<String, String> make();
}
