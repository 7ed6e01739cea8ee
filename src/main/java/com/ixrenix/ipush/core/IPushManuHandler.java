/*
 * Process-wide holder, created lazily on first getInstance, that passes a vendor channel's
 * registration id to the shared IPushProcessor. Failures, including an unassigned processor, are
 * logged instead of thrown.
 */
package com.ixrenix.ipush.core;

import com.ixrenix.ipush.core.exp.IPushTracer;

public class IPushManuHandler {
    public IPushProcessor processor;
    // the vendor channel that took the last registration broadcast
    public IPushRegistrar manuChannel;

    public static class InstanceHolder {
        public static final IPushManuHandler instance = new IPushManuHandler();
    }

    public static IPushManuHandler getInstance() {
        return InstanceHolder.instance;
    }

    public void confirmManuId(String manuId) {
        try {
            processor.confirmManuRegistSucceed(manuId);
        } catch (Exception e) {
            IPushTracer.d("IPushManuHandler", "confirm Manu Id failed:" + e.getMessage());
        }
    }
}
