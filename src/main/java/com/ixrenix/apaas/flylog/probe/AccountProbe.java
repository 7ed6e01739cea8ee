/*
 * Gathers account key/value pairs; make returns the same map rather than a copy, so later set
 * calls show up in it.
 */
package com.ixrenix.apaas.flylog.probe;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class AccountProbe implements IProbe {
    private HashMap<String, String> infos = new HashMap<>();

    public void set(@NotNull String key, @NotNull String value) {
        infos.put(key, value);
    }

    @Override
    public Map<String, String> make() {
        return infos;
    }

    /**
     * The shared instance that each Probe picks up in its constructor.
     */
    public static AccountProbe info = new AccountProbe();
}
