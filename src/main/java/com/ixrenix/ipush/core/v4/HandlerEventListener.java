/*
 * Wraps an IPushEventListener so that each callback is posted to the given Handler and runs on
 * that Handler's thread rather than on the caller's thread.
 */
package com.ixrenix.ipush.core.v4;

import android.os.Handler;

import com.ixrenix.ipush.core.IPushEventListener;
import com.ixrenix.ipush.core.exp.IPushTracer;

public class HandlerEventListener implements IPushEventListener {
    public final Handler handler;
    public final IPushEventListener listener;

    public HandlerEventListener(IPushClientV4 client, Handler handler, IPushEventListener listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void failedHandler(int errorCode, Exception e) {
        // The log line is written on the calling thread before the post, so it is recorded even if
        // the Handler's queue is never processed.
        IPushTracer.sd("IPushClientImpl4", "register failed handler: " + errorCode + " exp: " + e.getMessage());
        handler.post(() -> listener.failedHandler(errorCode, e));
    }

    @Override
    public void onReceiveXwId(String xwId) {
        handler.post(() -> listener.onReceiveXwId(xwId));
    }

    @Override
    public void onRecvManuId(String token) {
        handler.post(() -> listener.onRecvManuId(token));
    }
}
