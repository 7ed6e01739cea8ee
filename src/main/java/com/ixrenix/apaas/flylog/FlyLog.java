/*
 * Front end for a FlyLogServer that records probes and log lines. The constructor stores the
 * application context and points the server at a log directory under the app's files dir. It then
 * clears install markers when the app version has changed and adds an init probe. d, e and i wrap
 * the message in a LogProbe, queue it through sendProbeAsync and then echo it to logcat unless
 * consolePrintLog is false. Sending is skipped while Config.isEnable is false, and the account
 * probe lives in a static field shared by every instance.
 */
package com.ixrenix.apaas.flylog;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixrenix.apaas.flylog.alislsservice.TokenUpdate;
import com.ixrenix.apaas.flylog.alislsservice.UpdateCallback;
import com.ixrenix.apaas.flylog.probe.AccountProbe;
import com.ixrenix.apaas.flylog.probe.IProbe;
import com.ixrenix.apaas.flylog.probe.InitProbe;
import com.ixrenix.apaas.flylog.probe.LogProbe;
import com.ixrenix.apaas.flylog.probe.Priority;
import com.ixrenix.apaas.flylog.service.RequestCallback;
import com.ixrenix.apaas.flylog.service.SDKRequest;
import com.ixrenix.apaas.flylog.service.SLSTokenModel;
import com.ixrenix.apaas.flylog.utils.AppInfo;
import com.ixrenix.apaas.flylog.utils.ApplicationContext;
import com.ixrenix.apaas.flylog.utils.WorkThread;
import com.ixrenix.apaas.flylog.utils.sphelper.SPHelper;
import com.ixrenix.apaas.flylogserver.FlyLogServer;
import com.ixrenix.apaas.flylogserver.LogConfig;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FlyLog {

    private final FlyLogServer flyLogServer = new FlyLogServer();
    /**
     * Governs only the logcat echo; probes are queued whether it is set or not.
     */
    public boolean consolePrintLog = true;

    public FlyLog(@NotNull Context context, @NotNull String endpoint, @NotNull String logDir) {
        ApplicationContext.context = context.getApplicationContext();
        LogConfig config = new LogConfig();
        config.printInnerLog = false;
        // For example, a logDir of "logs" gives "<files dir>/logs".
        config.logDir = context.getFilesDir().getAbsolutePath() + "/" + logDir;
        config.endpoint = endpoint;

        // The server is initialised before the init probe is added to it.
        flyLogServer.init(config);
        checkReinstall();
        flyLogServer.addLog(new InitProbe().make());

    }

    public void setAccountProbe(AccountProbe info) {
        // The field is static, so the last probe set from any FlyLog instance is the one all of
        // them return.
        AccountProbe.info = info;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    public <T extends AccountProbe> T getAccountProbe() {
        // The cast is unchecked: with erasure no check happens here, so a wrong type surfaces as
        // ClassCastException where the caller assigns the result.
        try {
            return (T) AccountProbe.info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    public void sendProbe(SendProbeCallback cb) {

        try {
            if (!Config.isEnable) return;
            if (flyLogServer == null) return;
            // The callback and make both run on the caller's thread; any exception is printed and
            // not rethrown.
            IProbe probe = cb.cb();
            flyLogServer.addLog(probe.make());

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void sendProbeAsync(final SendProbeCallback cb) {

        try {
            if (!Config.isEnable) return;
            if (flyLogServer == null) return;
            // The probe is built now, on the caller's thread, while make and addLog run later on
            // the WorkThread queue.
            final IProbe probe = cb.cb();
            WorkThread.queue(new Runnable() {
                @Override
                public void run() {
                    try {
                        flyLogServer.addLog(probe.make());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Compares the stored client version with the current one. For example, a first launch just
     * stores "1.1", a stored "1.0" with current "1.1" removes installId and firstInstall and
     * stores "1.1", and equal versions change nothing.
     */
    private void checkReinstall() {

        try {
            String clientVer = AppInfo.getClientVer();
            String saveVer = SPHelper.getString("flylog", "clientVer", "");
            if (saveVer.isEmpty()) {
                SPHelper.putString("flylog", "clientVer", clientVer);

            } else {
                if (!saveVer.equals(clientVer)) {
                    SPHelper.put("flylog", (editor) -> {
                        editor.remove("installId");
                        editor.remove("firstInstall");
                        editor.putString("clientVer", clientVer);
                    });

                }

            }

        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    public void d(@Nullable final String tag, @NotNull final String msg) {

        this.sendProbeAsync(new SendProbeCallback() {
            @Override
            public IProbe cb() {
                return new LogProbe(Priority.d, tag, msg);
            }
        });
        if (!consolePrintLog) return;
        Log.d(tag, msg);

    }

    public void e(@Nullable final String tag, @NotNull final String msg) {

        this.sendProbeAsync(new SendProbeCallback() {
            @Override public IProbe cb() {
                return new LogProbe(Priority.e, tag, msg);
            }
        });
        if (!consolePrintLog) return;
        Log.e(tag, msg);

    }

    public void i(@Nullable final String tag, @NotNull final String msg) {

        this.sendProbeAsync(new SendProbeCallback() {
            @Override
            public IProbe cb() {
                return new LogProbe(Priority.i, tag, msg);
            }
        });

        if (!consolePrintLog) return;
        Log.i(tag, msg);

    }

    private class TokenUpdateImpl implements TokenUpdate {

        @Override
        public void update(@NonNull final UpdateCallback ucb) {
            SDKRequest.refreshToken(new RequestCallback<SLSTokenModel>() {
                @Override
                public void cb(@androidx.annotation.Nullable SLSTokenModel m) {
                    try {
                        if (m == null) {
                            ucb.cb(null);
                            return;
                        }
                        ucb.cb(m.getSLSToken());

                    } catch (Exception e) {
                        e.printStackTrace();

                    }

                }

            });

        }

    }

}
