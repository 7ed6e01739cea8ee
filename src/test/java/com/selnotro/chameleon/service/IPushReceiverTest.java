/*
 * Sends the push SDK's broadcasts to the app and reads back what its receivers log. A normal
 * message is logged under PushDemoReceiver with its content, and command results are logged under
 * CommandResultTest. The expected logs hold the bind-alias error, the bind-alias success and the
 * click-report success; the subscribe result leaves no line.
 */
package com.selnotro.chameleon.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ixrenix.ipush.core.v4.PushRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** CHM5: the app's receiver gets the SDK's message and command-result broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class IPushReceiverTest {

    @Test
    public void logsNormalMessagesAndAliasAndClickResults() {
        Application app = RuntimeEnvironment.getApplication();
        // A normal-message broadcast; only msgContent appears in the logged line.
        app.sendBroadcast(new Intent("com.ixrenix.ipush.NOTI_MESSAGE").putExtra("msgid", "m1").putExtra("msgType", "normalMsg")
                .putExtra("mstTitle", "Dove").putExtra("msgContent", "hello frank").putExtra("msgExtra", ""));
        // A nonzero code, here -1, is logged as an error carrying the message text.
        PushRegistry.sendCommandResult(app, "BIND_ALIAS", -1, "", "empty alias");
        PushRegistry.sendCommandResult(app, "BIND_ALIAS", 0, "", "");
        // A successful SUBSCRIBE result is sent too, yet the expected log has no line for it.
        PushRegistry.sendCommandResult(app, "SUBSCRIBE", 0, "", "");
        PushRegistry.sendCommandResult(app, "REPORT_CLICK_EVENT", 0, "m1", "");
        // The broadcasts and command results are handled on the main looper, so it is idled before
        // the logs are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[接收到普通消息:hello frank]", logs("PushDemoReceiver").toString());
        assertEquals("[Bind_alias has got an error:empty alias, Bind_alias has success, report_click_event has success]",
                logs("CommandResultTest").toString());
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text of each log entry for the tag, in the order logged.
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }
}
