/*
 * Guards each call on the push client proxy: a call reaches the wrapped IPushClientV4 only when a
 * saved authorization flag is true for the resolved Context. Otherwise it fails.
 */
package com.ixrenix.ipush.core;

import android.content.Context;

import com.ixrenix.ipush.core.utils.StringUtil;
import com.ixrenix.ipush.core.v4.IPushClientV4;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class AuthInvocationHandler implements InvocationHandler {
    public final IPushClientV4 target;
    public final AuthChecker authChecker;

    public AuthInvocationHandler(IPushClientV4 target) {
        this.target = target;
        authChecker = new AuthChecker();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The client's stored appContext is preferred. When it is null, the first Context argument
        // is used instead, e.g. for init(context, ...) while appContext is still null.
        Context context = target.appContext;
        if (context == null && args != null) {
            for (Object arg : args) {
                if (arg instanceof Context) {
                    context = (Context) arg;
                    break;
                }
            }
        }

        // 仅在sdk授权标记已保存时才转发调用
        if (context != null && StringUtil.INSTANCE.getBoolean(context, "auth_flag", "auth_key", Boolean.FALSE)) {
            return method.invoke(target, args);
        } else {
            // This is a checked exception, and the proxied interface methods declare none, so
            // callers of the proxy receive it wrapped in UndeclaredThrowableException.
            throw new Exception("sdk auth verified failed");
        }
    }
}
