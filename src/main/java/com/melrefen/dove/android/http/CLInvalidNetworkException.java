package com.melrefen.dove.android.http;

/**
 * 网络不可用
 */
public class CLInvalidNetworkException extends Exception {
}
