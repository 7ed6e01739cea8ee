/*
 * Checks PadUtils on a Robolectric screen of 360 by 640 dp at xxhdpi. A device whose phone type is
 * none counts as a pad and gets a window sized from the screen, and the screen size in inches is
 * the diagonal rounded to one decimal.
 */
package org.apache.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class PadUtilsTest {
    @Test
    public void deviceWithoutPhoneIsPadAndGetsTheSmallerWindow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        assertFalse(PadUtils.isPad(activity));

        shadowOf(tm).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        assertTrue(PadUtils.isPad(activity));
        PadUtils.setSceenSize(activity);
        WindowManager.LayoutParams p = activity.getWindow().getAttributes();
        // A width of 540 is half the 1080 px screen width, and a height of 1536 is 0.8 of 1920.
        assertEquals(1080 / 2, p.width);
        assertEquals((int) (1920 * 0.8), p.height);
        assertEquals(0.7f, p.dimAmount, 0.001f);
    }

    @Test
    public void screenInchIsTheDiagonalRoundedToOneDecimal() {
        // 1080 x 1920 px at 480 dpi: 2.25 by 4.0 inches, a diagonal of 4.589...
        assertEquals(4.6, PadUtils.getScreenInch(Robolectric.buildActivity(Activity.class).setup().get()), 0.0001);
    }
}
