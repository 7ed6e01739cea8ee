/*
 * Checks that FlyLog and IPushTracer records arrive at a local LogCollector, and what shape they
 * have. Each test points a FlyLog, or IPushTracer through a system property, at
 * collector.endpoint(...). It then logs, sends probes or ends spans, waits with MdmStandIn.until
 * until collector.records holds the expected records, and asserts on their JSON. The helpers
 * field, record and properties read those records; "properties" arrives as a JSON string that must
 * be parsed a second time. One test checks that a changed stored client version replaces the
 * stored install id, and one builds a span record with make() without sending it.
 */
package com.ixrenix.apaas.flylog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Application;

import com.drabera.mobile.android.frameworks.service.MdmStandIn;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixrenix.apaas.flylog.probe.AccountProbe;
import com.ixrenix.apaas.flylog.probe.LogProbe;
import com.ixrenix.apaas.flylog.probe.SpanProbe;
import com.ixrenix.apaas.flylog.probe.TraceLogBean;
import com.ixrenix.ipush.core.exp.IPushTracer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import standin.ipush.LogCollector;

/** FlyLog and IPushTracer records reach the log collector stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FlyLogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new collector for each test instance, closed by stop after each test, so records never
     * carry over between tests.
     */
    private final LogCollector collector = new LogCollector(0);

    public FlyLogTest() throws Exception {
    }

    @After
    public void stop() {
        collector.close();
    }

    @Test
    public void logsProbesAndSpansArePosted() throws Exception {
        FlyLog flyLog = new FlyLog(app, collector.endpoint("dove"), "logs");
        AccountProbe account = new AccountProbe();
        account.set("username", "u1");
        flyLog.setAccountProbe(account);
        flyLog.d("T", "debug line");
        flyLog.e("T", "error line");
        flyLog.i("T", "info line");
        flyLog.sendProbe(() -> new LogProbe(null, null, "plain"));
        TraceProbeManager traces = new TraceProbeManager(new TraceLogBean("login"), flyLog);
        SpanProbe root = traces.makeTraceSpanProbe(null, "login", "start");
        SpanProbe child = traces.makeNextSpanProbe("submit", root, "form");
        traces.logTraceSpanEnd(child, "ok", true);
        traces.logTraceSpanEnd(root, "refused", false);
        // Waits for seven records: an "init" record, the plain probe's "log" record, the three
        // level logs and the two ended spans.
        MdmStandIn.until(() -> collector.records.size() == 7);
        // Records arrive in no fixed order, so the types are sorted before being compared.
        assertEquals("[init, log, log.debug, log.error, log.info, span, span]", field("types").stream().sorted().collect(Collectors.toList()).toString());
        assertEquals("u1", record("log.debug").get("username").getAsString());
        assertEquals("dove", record("log.debug").get("project").getAsString());
        assertEquals("info line", properties(record("log.info")).get("message").getAsString());
        // Spans are kept in arrival order; the child is ended first, so it is expected at index 0.
        List<JsonObject> spans = collector.records.stream().filter(r -> r.get("types").getAsString().equals("span")).collect(Collectors.toList());
        JsonObject childSpan = properties(spans.get(0));
        JsonObject rootSpan = properties(spans.get(1));
        // The child links to its root through parentspanid and shares its traceid.
        assertEquals(rootSpan.get("spanid"), childSpan.get("parentspanid"));
        assertEquals(rootSpan.get("traceid"), childSpan.get("traceid"));
        // Ending with true gives statuscode "OK"; actionresult is logTraceSpanEnd's text, and
        // actionParams is makeNextSpanProbe's third argument.
        assertEquals("OK ok form", childSpan.get("statuscode").getAsString() + " "
                + childSpan.getAsJsonObject("attributes").get("actionresult").getAsString() + " "
                + childSpan.getAsJsonObject("attributes").get("actionParams").getAsString());
        // Ending with false gives "ERROR".
        assertEquals("ERROR", rootSpan.get("statuscode").getAsString());
    }

    @Test
    public void newClientVersionDropsTheInstallId() {
        // Seeds an older client version and an install id; constructing FlyLog must replace both.
        app.getSharedPreferences("flylog", 0).edit().putString("clientVer", "0.1 old").putString("installId", "old-install").commit();
        new FlyLog(app, collector.endpoint("dove"), "logs");
        // The default is the old id itself, so the check passes whether the key was rewritten or
        // removed.
        assertNotEquals("old-install", app.getSharedPreferences("flylog", 0).getString("installId", "old-install"));
        assertNotEquals("0.1 old", app.getSharedPreferences("flylog", 0).getString("clientVer", ""));
    }

    @Test
    public void tracerSendsItsSpansAndLogText() throws Exception {
        // The endpoint must be set before init.
        System.setProperty("ipush.log.endpoint", collector.endpoint("ipush"));
        IPushTracer.init(app, "test-env");
        IPushTracer.logCLientAction("T", "step", "doing");
        IPushTracer.recordActionOut("T", "done", true);
        IPushTracer.d("T", "plain text");
        // Waits for the debug log and three spans: two from init and one from logCLientAction.
        MdmStandIn.until(() -> field("types").contains("log.debug") && field("types").stream().filter("span"::equals).count() == 3);
        List<JsonObject> spans = collector.records.stream().filter(r -> r.get("types").getAsString().equals("span"))
                .map(FlyLogTest::properties).collect(Collectors.toList());
        // Expected names: the two init spans, then the action's "step".
        assertEquals("IPush日志 初始化过程 step", spans.get(0).get("name").getAsString() + " "
                + spans.get(1).get("name").getAsString() + " " + spans.get(2).get("name").getAsString());
        // The spans form a chain: span 0 is the parent of span 1, and span 1 is the parent of span
        // 2.
        assertEquals(spans.get(0).get("spanid"), spans.get(1).get("parentspanid"));
        assertEquals(spans.get(1).get("spanid"), spans.get(2).get("parentspanid"));
        // actionresult is itself JSON text holding the recorded result, with "done" as its
        // content.
        JsonObject result = JsonParser.parseString(spans.get(2).getAsJsonObject("attributes").get("actionresult").getAsString()).getAsJsonObject();
        assertEquals("done", result.get("content").getAsString());
        JsonObject log = record("log.debug");
        // envname is the environment passed to init.
        assertEquals("test-env", log.get("envname").getAsString());
        JsonObject text = JsonParser.parseString(properties(log).get("message").getAsString()).getAsJsonObject();
        assertEquals("plain text", text.get("content").getAsString());
        // The later debug text's parentId is the recorded action's id, which ties the log line to
        // that action.
        assertEquals(result.get("id"), text.get("parentId"));
    }

    @Test
    public void recordedExceptionTextAndThrownExceptionsAreConverted() {
        new FlyLog(app, collector.endpoint("dove"), "logs");
        // recordException stores its text as event 0's exception.message.
        SpanProbe span = new SpanProbe("login", "trace-1", null).recordException("refused");
        // An event attribute holding a Throwable is recorded as its class name under
        // exception.type.
        span.addEvent("exception", Collections.singletonMap("throwable", new IllegalStateException("late")));
        JsonObject properties = JsonParser.parseString(span.make().get("properties")).getAsJsonObject();
        assertEquals("refused", properties.getAsJsonArray("events").get(0).getAsJsonObject()
                .getAsJsonObject("attributes").get("exception.message").getAsString());
        assertEquals(IllegalStateException.class.getName(), properties.getAsJsonArray("events").get(1).getAsJsonObject()
                .getAsJsonObject("attributes").get("exception.type").getAsString());
    }

    /**
     * One value per record, in arrival order; a record without the key ends in a
     * NullPointerException.
     */
    private List<String> field(String key) {
        return collector.records.stream().map(r -> r.get(key).getAsString()).collect(Collectors.toList());
    }

    private JsonObject record(String type) {
        // The first record of that type; fails with NoSuchElementException if none has arrived.
        return collector.records.stream().filter(r -> r.get("types").getAsString().equals(type)).findFirst().get();
    }

    private static JsonObject properties(JsonObject record) {
        // Parses the record's "properties" string as its own JSON object.
        return JsonParser.parseString(record.get("properties").getAsString()).getAsJsonObject();
    }
}
