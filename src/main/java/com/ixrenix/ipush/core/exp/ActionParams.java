/*
 * Single-entry map that stores a log text under actionParams, for merging into a span's
 * attributes.
 */
package com.ixrenix.ipush.core.exp;

import java.util.HashMap;

public class ActionParams extends HashMap<String, Object> {

    public ActionParams(ProbeManager manager, String actionParams) {
        put("actionParams",actionParams);
    }

}
