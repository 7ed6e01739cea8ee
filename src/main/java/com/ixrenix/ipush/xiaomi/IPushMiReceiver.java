/*
 * Receives callbacks from the Xiaomi push SDK and passes them on to the IPush core. Pass-through
 * messages are rebroadcast as an intent that only permission holders receive. Notification clicks
 * are reported by message id. Registration results go to the processor that IPushMiRegistrar
 * stored in its static handler field. A successful registration also saves the current time in
 * shared preferences, and IPushMiRegistrar.register reads that time to skip re-registering inside
 * its delay window, so register must run before any result arrives here.
 */
package com.ixrenix.ipush.xiaomi;

import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.ixrenix.ipush.core.IPushClient;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.manu.IPushManuException;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class IPushMiReceiver extends PushMessageReceiver {
    private static final String TAG = IPushMiReceiver.class.getSimpleName();

    /**
     * Per-instance copy of the last id from a successful registration; it is not static, so other
     * receiver instances do not see it.
     */
    String regId ="";
    /**
     * Static counter shared by all receiver instances; it starts at 1001 and goes up by one for
     * each pass-through or notification message, only to number log lines.
     */
    private static final AtomicInteger notiId = new AtomicInteger(1001);

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);

        IPushTracer.sd(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.MSG_ARRIVED,
                "recv a pass through msg " + notiId.getAndAdd(1) + " " + (message.getTitle()!=null? message.getTitle() : "") +" isNotifyed: " + message.isNotified()));
        Intent intent = new Intent();
        intent.setAction("com.ixrenix.ipush.PASS_THROUGH_MESSAGE");
        intent.putExtra("msgType", "passThroughMsg");
        // The extra key is "mstTitle" as written, and listeners must read that exact key to get
        // the title.
        intent.putExtra("mstTitle", message.getTitle() != null ? message.getTitle() : "");
        intent.putExtra("msgContent", message.getContent() != null ? message.getContent() : "");
        // Only receivers holding the permission "<own package>.ipush.permission.IPUSH_RECEIVE" get
        // this broadcast, as with the SDK's own pass-through messages.
        context.sendBroadcast(intent, context.getPackageName()+".ipush.permission.IPUSH_RECEIVE");

    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        IPushTracer.sd(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.COMMON, "mi msg clicked : " + message.toString()));
        try {
            // A message whose extras lack "msgid" gives null and is not reported; a missing extras
            // map or a non-String value throws and is only logged by the catch below.
            String msgId = (String) message.getExtra().get("msgid");
            if (msgId!=null){
                IPushClient.reportClickEvent(context, msgId);
            }
        }catch (Exception e){
            IPushTracer.d(TAG,"report mi msg failed "+e.getMessage());
        }
    }

    /**
     * message.resultCode = ErrorCode.SUCCESS(0)代表注册成功;
     * 请求成功
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String content = "";
        try {
            String command = message.getCommand();
            List<String> arguments = message.getCommandArguments();
            // On a successful register command the first argument is the registration id; content
            // is null when there are no arguments.
            content = (arguments!=null && !arguments.isEmpty()) ? arguments.get(0) : null;
            IPushTracer.sd(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.REG,
                    "Mi receive register result: " + (content != null ? content : "")));
            if ("register".equals(command)) {
                if (message.getResultCode() == 0L) {
                    regId = content;
                    // The time is stored as a decimal millisecond string, because
                    // IPushMiRegistrar.register parses it with Long.parseLong.
                    saveRegTime(context, String.valueOf(System.currentTimeMillis()));
                    // Throws if IPushMiRegistrar.register has not yet set handler; the outer catch
                    // then only logs the error.
                    IPushMiRegistrar.handler.confirmManuRegistSucceed(regId);
                } else {
                    IPushTracer.sd(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.REG, "Mi register failed: " + message.getResultCode() + " " + message.getReason()));
                    // The processor receives the failure as one exception whose message is
                    // "<resultCode> <reason>".
                    IPushManuException pe = new IPushManuException(new Exception(message.getResultCode() + " " + message.getReason()));
                    IPushMiRegistrar.handler.onError(pe);
                }
            } else {
                content = message.getReason();
            }
        }catch (Exception e){
            e.printStackTrace();
            IPushTracer.se(TAG,"IPush mi register error\n"+e.getMessage());
        }

    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        super.onCommandResult(context, miPushCommandMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        IPushTracer.sd(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.MSG_ARRIVED, "mi recv a msg " + notiId.getAndAdd(1) + " " + (message.getTitle() != null ? message.getTitle() : "")));
    }


    /**
     * Uses the same preferences file and key that IPushMiRegistrar reads. apply() writes
     * asynchronously, so a read right after this call may still see the old value.
     */
    private void saveRegTime(Context context,String value){
        context.getSharedPreferences(IPushMiRegistrar.MI_REG_CONFIG, Context.MODE_PRIVATE)
                .edit()
                .putString(IPushMiRegistrar.MI_REG_TIME , value)
                .apply();
    }
}
