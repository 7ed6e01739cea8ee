/*
 * Base for registration steps that PushRegistry.startAction runs by numeric type. Subclasses
 * supply the type, a tag, start and response handling, while this class holds the shared
 * IPushProcessor and keeps the CommManager only through a WeakReference. The manager stays
 * reachable only while something else holds it, so getClient may return null.
 */
package com.ixrenix.ipush.core.v4;

import android.content.Context;

import com.ixrenix.ipush.core.IPushProcessor;
import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.data.StepNames;
import com.ixrenix.ipush.core.exp.CodeNeg300Exception;
import com.ixrenix.ipush.core.exp.CodedException;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.http.response.CommonResponse;

import java.lang.ref.WeakReference;

public abstract class BaseAction {

    public final String tag = getClass().getSimpleName();
    public final WeakReference<CommManager> clientRef;
    public final IPushProcessor processor;

    public BaseAction(CommManager client, IPushProcessor processor) {
        this.clientRef = new WeakReference<>(client);
        this.processor = processor;
    }

    public abstract int getType();

    public abstract String getTag();

    public abstract void start(Context context) throws Exception;

    public abstract void handleResponse(Context context, CommonResponse response) throws Exception;

    public CommManager getClient() {
        return clientRef.get();
    }

    /**
     * Only a CodeNeg300Exception is logged, as a failed REG step named from getType plus the
     * wrapped exception's message; any other CodedException is ignored here.
     */
    public void handleError(CodedException ce) {
        if (ce instanceof CodeNeg300Exception) {
            IPushTracer.recordActionOut(tag, IPush4LogHandler.makeBizLog("IPushClient2", IPush4LogAction.REG, StepNames.nameOf(getType()) + " " + ce.exception.getMessage()), Boolean.FALSE);
        }
    }
}
