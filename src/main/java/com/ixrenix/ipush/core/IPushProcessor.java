/*
 * Holds the SDK's own xwId, the vendor channel regId and the user's listener, and reports them to
 * that listener. The confirm methods lock on this instance so that id checks and updates happen
 * together. A vendor id is kept and reported only after xwId is set.
 */
package com.ixrenix.ipush.core;

import android.text.TextUtils;

import com.ixrenix.ipush.core.exp.CodedException;

public class IPushProcessor {

    //用户侧设置的监听器
    private IPushEventListener listener = null;

    public String xwId = null;
    //厂商通道注册id
    public String regId = null;


    public void setXwId(String xwId) {
        this.xwId = xwId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public IPushEventListener getListener() {
        return listener;
    }

    public void setListener(IPushEventListener listener) {
        this.listener = listener;
    }

    public String getXwId() {
        return xwId;
    }

    public String getRegId() {
        return regId;
    }

    /**
     * 确认xw注册成功
     */
    public void confirmXwRegistSucceed() {
        synchronized (this) { //校验并发场景
            // Reports only a non-empty xwId and only when a listener is set. Repeated calls report
            // the same id again.
            if (!TextUtils.isEmpty(xwId) && listener != null) {
                listener.onReceiveXwId(xwId);
            }
        }
    }

    /**
     * 确认厂商注册成功
     */
    public void confirmManuRegistSucceed(String newRegId) {
        synchronized (this) {
            // Computed before regId may be overwritten. For example, with regId "A", confirming
            // "A" gives false and nothing is reported, while confirming "B" gives true.
            boolean idChanged = regId == null || !newRegId.equals(regId);
            // kept only once the own id is set, so an id confirmed before it is reported on a later confirm
            if (!TextUtils.isEmpty(xwId)) regId = newRegId;
            if (!TextUtils.isEmpty(xwId) && !TextUtils.isEmpty(regId)) {
                if (idChanged && listener != null) {
                    listener.onRecvManuId(regId);
                }
            }
        }
    }

    /**
     * Unwraps the coded exception into failedHandler(code, cause). With no listener the error is
     * dropped.
     */
    public void onError(CodedException ce) {
        if (listener != null) {
            listener.failedHandler(ce.code, ce.exception);
        }
    }

    /**
     * After this, confirmations and errors are dropped until setListener is called again.
     */
    public void releaseListener() {
        listener = null;
    }
}
