/*
 * Runs registration step 5, which picks the vendor push channel and asks the app, by broadcast, to
 * register with it. start reads the support list left in PushRegistry, chooses a channel with
 * chooseChannel and stores it in PushRegistry.userChannel. It then hands this action's listener
 * and processor to IPushManuHandler and broadcasts the channel name inside the app's own package.
 * Failures reach the processor as a CodeNeg300Exception instead of being thrown.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;
import android.content.Intent;

import com.ixrenix.ipush.core.IPushManuHandler;
import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.LogHelper;
import com.ixrenix.ipush.core.biz.SupportChannelResp;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.CodeNeg300Exception;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;

public class RegisterChannelAction extends BaseAction {

    public final IPushClientV4.ListenerDelegate listener;

    public RegisterChannelAction(CommManager client, IPushProcessor processor, IPushClientV4.ListenerDelegate listener) {
        super(client, processor);
        this.listener = listener;
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public String getTag() {
        return "2";
    }

    @Override
    public void start(Context context) {
        IPushTracer.logCLientAction(tag, "注册厂商通道", IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤6:开始注册厂商渠道"));

        final SupportChannelResp resp = PushRegistry.supportChannelResp;
        // A missing response or channel list ends the step silently: no outcome is recorded and no
        // broadcast is sent.
        if (resp != null) {
            if (null != resp.getSupportChannelList()) {
                try {
                    final String channel = PushRegistry.chooseChannel(PushRegistry.vendorName, PushRegistry.supportChannelResp.getSupportChannelList());
                    // An empty choice means the vendor's channel is not offered. It is recorded as
                    // a successful outcome, and nothing is stored or broadcast.
                    if (channel.isEmpty()) {
                        IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog(tag, IPush4LogAction.REG, "步骤6:没有配置厂商通道,无需注册"), Boolean.TRUE);
                        return;
                    }
                    PushRegistry.userChannel = channel;
                    IPushTracer.d(tag, IPush4LogHandler.makeBizLog("IPushClient2",IPush4LogAction.REG,"confirm Channel: " + PushRegistry.userChannel + " passThroughChannel: " + PushRegistry.supportChannelResp.getPassThroughChannel()));

                    // The listener, processor and IPushManuHandler are set up before the
                    // broadcast, so whatever reacts to it finds the chosen channel as alias and
                    // this processor already in place.
                    this.listener.alias = PushRegistry.userChannel;
                    this.processor.setListener(this.listener);
                    IPushManuHandler.getInstance().processor = this.processor;

                    sendRegisterBroadcast(context, PushRegistry.userChannel);
                } catch (Exception e) {
                    e.printStackTrace();

                    IPushTracer.d(tag, LogHelper.newBuilder("confirmUserChannelFailed: ").append(e.getMessage()).toString());

                    final CodeNeg300Exception codedException = new CodeNeg300Exception(e);
                    try {
                        // With a null processor the failure is not reported anywhere. Only a
                        // NullPointerException thrown from onError is swallowed.
                        if (null != this.processor) {
                            this.processor.onError(codedException);
                        }
                    } catch (NullPointerException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }

    public final void sendRegisterBroadcast(Context context, String channel) {
        IPushTracer.d(tag, IPush4LogHandler.makeBizLog("MqClientCallback",IPush4LogAction.MSG_ARRIVED,"send manu regist broadcast"));
        Intent broadcast = new Intent();
        // setPackage keeps the broadcast inside this app, and receivers must also hold its
        // IPUSH_REGIST permission.
        broadcast.setPackage(context.getPackageName());
        broadcast.setAction("com.ixrenix.ipush.manu");
        broadcast.putExtra("channel", channel);
        context.sendBroadcast(broadcast, context.getPackageName() + ".ipush.permission.IPUSH_REGIST");

    }

    /**
     * This step publishes nothing to the server, so there is no reply to handle.
     */
    @Override
    public void handleResponse(Context context, CommonResponse response) throws Exception {

    }
}
