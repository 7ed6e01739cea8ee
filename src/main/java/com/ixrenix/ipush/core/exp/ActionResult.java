/*
 * Single-entry map holding a log text under actionresult, merged into ending spans.
 */
package com.ixrenix.ipush.core.exp;

import java.util.HashMap;

public class ActionResult extends HashMap<String, Object> {

    public ActionResult(ProbeManager manager, String actionResult) {
        put("actionresult",actionResult);
    }
}
