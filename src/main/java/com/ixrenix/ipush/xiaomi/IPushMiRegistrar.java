/*
 * Registers the app with Xiaomi push, taking the app id and key from manifest meta-data. It keeps
 * the core processor in a static field so that IPushMiReceiver can report the result back to it.
 * If the receiver saved a successful registration time less than DELAY_TIME ago, no new
 * registration is sent and the SDK's cached regId is confirmed at once.
 */
package com.ixrenix.ipush.xiaomi;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.ixrenix.ipush.core.IPushInfoManager;
import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.utils.StringUtil;
import com.ixrenix.ipush.manu.ManuRegistReceiver;

import org.jetbrains.annotations.NotNull;

public class IPushMiRegistrar extends ManuRegistReceiver {
    private static final String TAG = IPushMiRegistrar.class.getSimpleName();

    public static IPushProcessor handler;

    public static final String MI_REG_CONFIG = "ipush_config";
    public static final String MI_REG_TIME = "mi_reg_time";

    /**
     * 60 000 ms, the window in which a recent registration is reused.
     */
    public static final long DELAY_TIME = 1000 * 60;

    public IPushMiRegistrar() {
        super();
        ManuTag = "XIAOMI";
    }

    @Override
    public void register(@NotNull Context context, @NotNull IPushProcessor handler) throws Exception {
        String miId = StringUtil.INSTANCE.getMetaData(context, "com.ixrenix.ipush.mi_id");
        String miKey = StringUtil.INSTANCE.getMetaData(context, "com.ixrenix.ipush.mi_key");
        IPushTracer.d(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.REG,
                "begin to regist Mi channel"));
        // Must be set before registerPush, because IPushMiReceiver reads this static field when
        // the result arrives.
        IPushMiRegistrar.handler = handler;
        String regTime = StringUtil.INSTANCE.getString(context, MI_REG_CONFIG, MI_REG_TIME, "");
        // Empty means no success was ever saved. Example: saved 1 000 000, now 1 030 000 gives a
        // difference of 30 000, which is not over 60 000, so the cached id is reused; at 1 070 000
        // the difference is 70 000 and a new registration is sent. A non-numeric saved value
        // throws out of register.
        boolean timeOut = regTime.equals("") || System.currentTimeMillis() - Long.parseLong(regTime) > DELAY_TIME;
        //如果间隔没有超过该时长， 当前读取出来的转为设置的regId
        if (!timeOut) {
            handler.confirmManuRegistSucceed(MiPushClient.getRegId(context));
            IPushTracer.d(TAG, IPush4LogHandler.makeChannelLog(TAG, IPush4LogAction.REG,
                    "get backup Mi regId :" + getRegId()));
            return;
        }
        // The SDK answers asynchronously through IPushMiReceiver.onReceiveRegisterResult.
        MiPushClient.registerPush(context, miId, miKey);
    }

    @Override
    public boolean checkVersion() {
        try {
            // True only when this module's BUILD_VER equals the core's build version; any
            // exception counts as a mismatch.
            return BuildConfig.BUILD_VER.equals(IPushInfoManager.INSTANCE.getBuildVersion());
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean isSupport(@NotNull Context context) {
        return true;
    }

    @Override
    public void unregister(@NotNull Context context) {

    }

    @NotNull
    @Override
    public String getRegId() {
        // Requires register to have set handler first; a null id from the processor becomes an
        // empty string.
        return handler.getRegId()!=null ?  handler.getRegId() : "";
    }
}
