/*
 * Checks that MyLog writes each formatted entry into the EditText followed by a blank line,
 * including an entry logged from another thread whose exception's stack trace follows its message.
 */
package com.brisavan.dove;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyLogTest {
    @Test
    public void entriesAndStackTracesAreEchoedIntoTheView() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText view = new EditText(activity);
        MyLog log = new MyLog(activity, view);
        log.i("bound %s", "u1");
        Thread other = new Thread(() -> log.e(new IOException("boom"), "failed %d", 3));
        other.start();
        other.join();
        // Idling the main looper lets any update queued from the other thread reach the view
        // before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        String text = view.getText().toString();
        assertTrue(text, text.startsWith("bound u1\n\nfailed 3\n\njava.io.IOException: boom"));
    }
}
