/*
 * Stand-in for the MPush client SDK (com.brisavan.api): the log interface that MyLog implements.
 */
package com.brisavan.api;

public interface Logger {

    void enable(boolean enabled);

    void d(String format, Object... args);

    void i(String format, Object... args);

    void w(String format, Object... args);

    void e(Throwable throwable, String format, Object... args);
}
