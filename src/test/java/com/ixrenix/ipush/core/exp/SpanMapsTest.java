/*
 * Checks how ProbeManager.startSpan derives a child SpanProbe from its parent and how make()
 * flattens it into a record map. The static ApplicationContext.context and AccountProbe.info are
 * set first, and the account's envname appears on the record. The child takes the parent's
 * traceid, takes its spanId as parentspanid and copies its extras into attributes, but not the
 * parent's own attributes; the log text becomes actionParams.
 */
package com.ixrenix.ipush.core.exp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import com.ixrenix.apaas.flylog.probe.AccountProbe;
import com.ixrenix.apaas.flylog.utils.ApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpanMapsTest {
    @Test
    public void childSpanInheritsTraceParentAndExtraButNotAttributes() throws Exception {
        ApplicationContext.context = RuntimeEnvironment.getApplication();
        AccountProbe.info = new AccountProbe();
        AccountProbe.info.set("envname", "from-account");
        SpanProbe root = new SpanProbe("root", "trace-1", null);
        root.addExtra(Collections.singletonMap("tenant", "dove"));
        root.addAttributes(Collections.singletonMap("own", "root only"));
        SpanProbe child = new ProbeManager(new TraceContext("t")).startSpan("child", root, "log text");
        Map<String, String> record = child.make();
        assertEquals("span", record.get("types"));
        assertEquals("from-account", record.get("envname"));
        JSONObject properties = new JSONObject(record.get("properties"));
        assertEquals("trace-1", properties.getString("traceid"));
        assertEquals(root.spanId, properties.getString("parentspanid"));
        // Span ids are 16 characters long.
        assertEquals(16, properties.getString("spanid").length());
        // A span not yet ended reports status "UNSET".
        assertEquals("UNSET", properties.getString("statuscode"));
        JSONObject attributes = properties.getJSONObject("attributes");
        assertEquals("dove", attributes.getString("tenant"));
        assertEquals("log text", attributes.getString("actionParams"));
        assertFalse(attributes.has("own"));
        // A root span has an empty parentspanid rather than no key.
        assertEquals("", new JSONObject(root.make().get("properties")).getString("parentspanid"));
        // Status codes have names only up to 3; code 4 throws.
        assertThrows(NullPointerException.class, () -> SpanStatus.statusName(4));
    }
}
