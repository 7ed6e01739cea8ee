/*
 * Checks that the Vibration plugin answers OK and runs the vibrator for the requested
 * milliseconds, with 0 turned into 500.
 */
package cordova.vibration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PageCalls;
import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VibrationTest {
    private long vibrate(CordovaActivity page, String ms) throws Exception {
        PluginResult result = PageCalls.exec(page, "Vibration", "vibrate", "[" + ms + "]").next();
        assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
        // The shadow vibrator's last duration is the only trace of the call; it is read after the
        // OK status is asserted.
        return shadowOf((Vibrator) page.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    @Test
    public void vibratesForTheGivenTimeAndZeroMeansHalfASecond() throws Exception {
        CordovaActivity page = PageCalls.page();
        assertEquals(120, vibrate(page, "120"));
        assertEquals(500, vibrate(page, "0"));
    }
}
