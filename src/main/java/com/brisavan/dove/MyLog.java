/*
 * Logger that sends each call on to an MPushLog and also shows the formatted text in an EditText.
 * The d, i, w and e methods first log through MPushLog and then hand the same format and arguments
 * to append. append posts the text onto the activity's UI thread, and e also appends the
 * throwable's stack trace.
 */
package com.brisavan.dove;

import android.app.Activity;
import android.widget.EditText;

import com.mpush.api.Constants;
import com.mpush.api.Logger;
import com.brisavan.base.MPushLog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class MyLog implements Logger {

    private MPushLog mPushLog;
    private Activity activity;
    private EditText logView;

    public MyLog(Activity activity, EditText logView) {
        this.activity = activity;
        this.logView = logView;
        this.mPushLog = new MPushLog();
    }

    @Override
    public void enable(boolean enabled) {
        mPushLog.enable(true);

    }

    @Override
    public void d(String format, Object... args) {
        mPushLog.d(format, args);
        append(null, format, args);
    }

    @Override
    public void i(String format, Object... args) {
        mPushLog.i(format, args);
        append(null, format, args);
    }

    @Override
    public void w(String format, Object... args) {
        mPushLog.w(format, args);
        append(null, format, args);
    }

    @Override
    public void e(final Throwable throwable, String format, final Object... args) {
        mPushLog.e(throwable, format, args);
        append(throwable, format, args);
    }

    /**
     * Views may only be changed on the UI thread and log calls can come from other threads, so the
     * text is posted with runOnUiThread; each entry ends in a blank line.
     */
    private void append(final Throwable throwable, final String format, final Object... args) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logView.getText()
                        .append(String.format(format, args))
                        .append('\n')
                        .append('\n');

                if (throwable != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The stack trace is printed into a byte buffer and appended as UTF-8 text
                    // after the message.
                    throwable.printStackTrace(new PrintStream(baos));
                    logView.getText().append(new String(baos.toByteArray(), Constants.UTF_8));

                }
            }
        });
    }
}
