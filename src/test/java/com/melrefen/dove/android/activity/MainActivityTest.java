/*
 * Checks which page the app's main facade activity loads when it is opened, or re-targeted, from a
 * message notification. Each test builds the activity with Robolectric under the AppStandIns rule
 * and reads back the URL it loaded. An account saved in DoveSP decides whether the route goes to
 * the message group page or stays on the plain start page.
 */
package com.melrefen.dove.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melrefen.dove.AppStandIns;
import com.melrefen.dove.android.util.DoveSP;
import com.selnotro.chameleon.activity.FacadeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Every expected URL begins with this asset page, and notification targets add a hash route
     * after it.
     */
    private static final String START = "file:///android_asset/www/index.html";
    @Rule
    public AppStandIns standIns = new AppStandIns();

    /** The main page opened from a message notification of group 7. */
    private String openNotification(boolean loggedIn) {
        // Saving an account id before the activity is built is what makes the user count as logged
        // in; without it the test expects no route to be added.
        if (loggedIn) {
            DoveSP.init(RuntimeEnvironment.getApplication());
            DoveSP.getInstance().save("key_logined_account", "u1001");
        }
        // The extend extra carries the group number, which the logged-in case expects back as
        // groupId=7 in the route.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FacadeActivity.class)
                .putExtra("goToNotificationPage", true).putExtra("notificationContent", "CA1234").putExtra("extend", "7");
        return AppStandIns.loadedUrl(Robolectric.buildActivity(FacadeActivity.class, intent).setup().get());
    }

    @Test
    public void notificationOpensItsGroupForALoggedInUser() {
        assertEquals(START + "#com.melrefen.message/allMessage?groupId=7", openNotification(true));
    }

    @Test
    public void notificationOpensTheStartPageWhenNobodyIsLoggedIn() {
        assertEquals(START, openNotification(false));
    }

    @Test
    public void newNotificationIntentMovesTheOpenPage() {
        // The activity is first built with no notification, so only the later newIntent call can
        // move the page; that intent has no extend extra, so the expected route has no groupId.
        ActivityController<FacadeActivity> page = Robolectric.buildActivity(FacadeActivity.class).setup();
        DoveSP.getInstance().save("key_logined_account", "u1001");
        page.newIntent(new Intent().putExtra("goToNotificationPage", true));
        assertEquals(START + "#com.melrefen.message/allMessage", AppStandIns.loadedUrl(page.get()));
    }
}
