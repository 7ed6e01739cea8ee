package com.ixrenix.ipush.core;

/**
 * Licence check of the SDK. AuthInvocationHandler forwards calls only while the SDK's licence
 * preference holds true; this checker never grants it.
 */
public class AuthChecker {
}
