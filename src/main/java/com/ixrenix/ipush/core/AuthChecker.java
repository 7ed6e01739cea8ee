package com.ixrenix.ipush.core;

/**
 * Licence check of the SDK. AuthInvocationHandler forwards calls only while the "auth_flag" /
 * "auth_key" preference holds true; this checker never grants that flag.
 */
public class AuthChecker {
}
