/*
 * Builds the single process-wide push client. It logs the version, then wraps a new IPushClientV4
 * in a dynamic proxy whose handler is AuthInvocationHandler.
 */
package com.ixrenix.ipush.core;

import com.ixrenix.ipush.core.data.IPush4LogAction;
import com.ixrenix.ipush.core.exp.IPush4LogHandler;
import com.ixrenix.ipush.core.exp.IPushTracer;
import com.ixrenix.ipush.core.v4.IPushClientV4;

import java.lang.reflect.Proxy;

public class IPushClientHolder {

    public static final IPushApi client;

    static {
        IPushTracer.d("IPushVersion", IPush4LogHandler.makeBizLog("IPushClient", IPush4LogAction.COMMON, "icc version: " + IPushClient.ICC_VERSION));
        IPushClientV4 presenter = new IPushClientV4();
        // getInterfaces lists only interfaces IPushClientV4 declares itself, so the cast requires
        // IPushApi among them.
        client = (IPushApi) Proxy.newProxyInstance(IPushClientV4.class.getClassLoader(), IPushClientV4.class
                .getInterfaces(), new AuthInvocationHandler(presenter));
    }
}
