package com.selnotro.chameleon.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixrenix.ipush.IPushRig;
import com.ixrenix.ipush.core.IPushClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

import com.google.gson.JsonObject;

/** CHM5: the app's receiver gets the SDK's messages and command results. */
@RunWith(RobolectricTestRunner.class)
public class IPushReceiverTest {
    @Rule
    public final IPushRig rig = new IPushRig();

    @Test
    public void logsNormalMessagesAndAliasAndClickResults() throws Exception {
        rig.init();
        IPushClient.bindAlias(rig.app, "");
        rig.command("BIND_ALIAS -1");
        IPushClient.bindAlias(rig.app, "frank");
        rig.command("BIND_ALIAS 0");
        JsonObject notice = new JsonObject();
        notice.addProperty("pushType", 0);
        notice.addProperty("content", "hello frank");
        IPushRig.server.push("frank", "news", notice);
        assertTrue(IPushRig.await(() -> !logs("PushDemoReceiver").isEmpty()));
        IPushClient.reportClickEvent(rig.app, notice.get("msgId").getAsString());
        IPushRig.await(() -> logs("CommandResultTest").size() == 3);
        assertEquals("[接收到普通消息:hello frank]", logs("PushDemoReceiver").toString());
        assertEquals("[Bind_alias has got an error:empty alias, Bind_alias has success, report_click_event has success]",
                logs("CommandResultTest").toString());
    }

    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
