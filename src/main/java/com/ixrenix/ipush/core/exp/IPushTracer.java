/*
 * Static tracing front for the push SDK. init sets up the FlyLog uploader with account fields and
 * opens one trace whose root and client spans are sent at once. logCLientAction then opens an
 * action span under the client span, and recordActionOut closes it with a result text and an OK or
 * ERROR status. The logging methods write to Logcat and send JSON log texts whose parentId is
 * currentActionId, so each message links to the latest action or result text. All state sits in
 * static fields shared by every caller.
 */
package com.ixrenix.ipush.core.exp;

import android.content.Context;
import android.util.Log;

import com.ixrenix.apaas.flylog.FlyLog;
import com.ixrenix.apaas.flylog.probe.AccountProbe;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.google.gson.Gson;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.HashMap;
import java.util.UUID;

public class IPushTracer {
    /**
     * Gates Logcat output for d and i only; sd and se always write to Logcat.
     */
    public static boolean traceEnable = false;
    /**
     * Parent of the spans made by d(tag, name, msg).
     */
    private static SpanProbe rootProbe;
    private static SpanProbe clientProbe;
    /**
     * The one open action span, set by logCLientAction and cleared by recordActionOut.
     */
    private static SpanProbe spanProbe;
    /**
     * Id inside the latest action or result log text; it becomes the parentId of later log
     * messages.
     */
    private static String currentActionId = null;
    private static ProbeManager traceProbeManager;
    /**
     * Until this runs, traceProbeManager and flyLog are null, so the span methods only write to
     * Logcat. The system property ipush.log.endpoint points the log upload at another collector.
     */
    public static void init(Context context, String envName){
        FlyLogSender.flyLog = new FlyLog(context, System.getProperty("ipush.log.endpoint", "https://log.tracing.example/?project=ipush"), "ipush");
        FlyLogSender.flyLog.consolePrintLog = false;

        AccountProbe accounts = new AccountProbe();
        accounts.set("envname", envName);
        accounts.set("tenantname", context.getPackageName());
        // getLocalLogId stores the id on its first call, so both fields get the same value.
        accounts.set("logId", getLocalLogId(context));
        accounts.set("username", getLocalLogId(context));
        accounts.set("sdkver", "5.1.0.1");

        FlyLogSender.flyLog.setAccountProbe(accounts);

        TraceContext traceInfo = new TraceContext("AndroidIPush");
        traceProbeManager = new ProbeManager(traceInfo);
        // Clears any open action span when init runs again.
        spanProbe = null;

        initClientProbe();
    }
    private static void initClientProbe(){
        if(traceProbeManager != null){
            // root span of the whole trace
            String rootId = UUID.randomUUID().toString().replaceAll("-", "");
            String rootText = buildLogText(rootId,null,"");
            SpanProbe root = new SpanProbe("IPush日志",traceProbeManager.traceInfo.traceId,null);
            root.attributes.putAll(new ActionParams(traceProbeManager,rootText));
            rootProbe = root;
            // Ending sends the root span at once; later spans only copy its traceId and spanId,
            // which stay in the field.
            root.end();
            String rId = UUID.randomUUID().toString().replaceAll("-", "");
            String clientText = buildLogText(rId,null,"");
            // The client span is a child of the root and is the parent of every action span.
            SpanProbe client = new SpanProbe("初始化过程",traceProbeManager.traceInfo.traceId,rootProbe.spanId);
            client.attributes.putAll(new ActionParams(traceProbeManager,clientText));
            clientProbe = client;
            client.end();
        }
    }
    /**
     * Only the latest span is kept, so a second call before recordActionOut replaces it in
     * spanProbe without ending the first.
     */
    public static SpanProbe logCLientAction(@Nullable String tag, String name, @NotNull String msg) {
        Log.d(tag, msg);
        if(traceProbeManager != null) {
            String uid = UUID.randomUUID().toString().replaceAll("-", "");
            currentActionId = uid;
            spanProbe = traceProbeManager.startSpan(name,clientProbe,buildLogText(uid,null,msg));
            return spanProbe;
        }
        return null;
    }
    public static void recordException(){

    }
    public static void recordActionOut(@Nullable String tag, @NotNull String msg, Boolean succ) {
        Log.d(tag, msg);
        if(traceProbeManager != null) {
            // The result text gets a fresh id that replaces currentActionId, so later messages
            // point at the result rather than the action start.
            String uid = UUID.randomUUID().toString().replaceAll("-", "");
            currentActionId = uid;
            SpanProbe span = spanProbe;
            String logText = buildLogText(uid,null,msg);
            if(span != null) {
                span.attributes.putAll(new ActionResult(traceProbeManager,logText));
                // Sets the status that getProperties reports as OK or ERROR.
                if(succ) {
                    span.statusCode = SpanStatus.OK;
                } else {
                    span.statusCode = SpanStatus.ERROR;
                }
                span.end();
                // Clearing the field makes a second recordActionOut log locally without sending
                // anything.
                spanProbe = null;
            }
        }
    }
    public static void d(@Nullable String tag, @NotNull String msg) {
        if(traceEnable){
            Log.d(tag, msg);
        }
        FlyLogSender.logMessage(tag, buildLogText(UUID.randomUUID().toString().replaceAll("-", ""),currentActionId,msg));
    }
    public static void d(@Nullable String tag, @NotNull String msg, Throwable tr) {
        if(traceEnable){
            Log.d(tag, msg, tr);
        }
        // Only the throwable's message is sent, not its stack trace; a null message is appended as
        // the text null.
        FlyLogSender.logMessage(tag, buildLogText(UUID.randomUUID().toString().replaceAll("-", ""),currentActionId,msg+"\n"+tr.getMessage()));
    }
    public static void sd(@Nullable String tag, @NotNull String msg) {
        Log.d(tag, msg);
        FlyLogSender.logMessage(tag, buildLogText(UUID.randomUUID().toString().replaceAll("-", ""),currentActionId,msg));
    }
    public static void i(@Nullable String tag, @NotNull String msg) {
        if(traceEnable){
            Log.i(tag, msg);
        }
        // Read once into a local so the null check and the call use the same instance.
        FlyLog fLog = FlyLogSender.flyLog;
        String logText = buildLogText(UUID.randomUUID().toString().replaceAll("-", ""),currentActionId,msg);
        if (fLog != null) {
            fLog.i(tag, logText);
        }
    }
    /**
     * This uses currentActionId as the span's own id and ends the span at once, which sends it.
     */
    public static void d(String tag, String name, String msg) {
        if(traceProbeManager != null) {
           // Unlike logCLientAction, this span hangs off rootProbe rather than clientProbe.
           traceProbeManager.startSpan(name,rootProbe,buildLogText(currentActionId,null,msg)).end();
        }
    }
    public static void se(@Nullable String tag, @NotNull String msg) {
        Log.e(tag, msg);
        FlyLog fLog = FlyLogSender.flyLog;
        String text =buildLogText(UUID.randomUUID().toString().replaceAll("-", ""),currentActionId,msg);
        if (fLog != null) {
            fLog.e(tag, text);
        }
    }

    /**
     * The first call finds the stored value empty, so it creates a 32-hex-character id and stores
     * it under IPushLog/logId; later calls read back the stored value.
     */
    public static String getLocalLogId(Context context) {
        StringUtil keyValue = StringUtil.INSTANCE;
        String logId=keyValue.getString(context,"IPushLog","logId","");
        if ("".equals(logId)) {
            String uid = UUID.randomUUID().toString().replaceAll("-", "");
            keyValue.putString(context,"IPushLog","logId",uid);
            logId = uid;
        }
        return logId;
    }

    /**
     * Builds JSON such as {"parentId":"","id":"a1","content":"hi"} for ("a1", null, "hi"); the key
     * order follows HashMap iteration, so it is not fixed.
     */
    private static String buildLogText(String id,String pid,String text){
        HashMap<String,Object> logMap =new HashMap<>();
        if(pid!=null) {
            logMap.put("parentId", pid);
        }else{
            logMap.put("parentId", "");

        }
        logMap.put("id", id);
        logMap.put("content", text);
        return new Gson().toJson(logMap);
    }
}
