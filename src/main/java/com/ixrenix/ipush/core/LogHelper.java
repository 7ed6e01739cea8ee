package com.ixrenix.ipush.core;

/**
 * Starts the text of a log line.
 */
public class LogHelper {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }
}
