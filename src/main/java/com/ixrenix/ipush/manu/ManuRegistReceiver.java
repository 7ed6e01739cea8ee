package com.ixrenix.ipush.manu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrenix.ipush.core.IPushManuHandler;
import com.ixrenix.ipush.core.IPushRegistrar;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;

/**
 * Receiver of the "com.ixrenix.ipush.manu" broadcast. The vendor channel whose ManuTag the
 * broadcast names becomes IPushManuHandler's channel and registers with its processor; a failure
 * reaches the processor as IPushManuException.
 */
public abstract class ManuRegistReceiver extends BroadcastReceiver implements IPushRegistrar {
    protected String ManuTag = "";

    /**
     * Whether this channel plugin matches the core SDK build.
     */
    public abstract boolean checkVersion();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ManuTag.equals(intent.getStringExtra("channel"))) {
            return;
        }
        IPushManuHandler manuHandler = IPushManuHandler.getInstance();
        try {
            if (!checkVersion()) {
                throw new Exception(ManuTag + " channel does not match the IPush core version");
            }
            if (!isSupport(context)) {
                throw new Exception(ManuTag + " channel is not supported on this device");
            }
            manuHandler.manuChannel = this;
            register(context, manuHandler.processor);
        } catch (Exception e) {
            IPushTracer.se(ManuTag, IPush4LogHandler.makeChannelLog(ManuTag, IPush4LogAction.REG, "regist channel failed: " + e.getMessage()));
            if (manuHandler.processor != null) {
                manuHandler.processor.onError(new IPushManuException(e));
            }
        }
    }
}
