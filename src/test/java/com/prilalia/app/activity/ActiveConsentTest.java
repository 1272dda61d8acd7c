/*
 * Checks that tapping the notification item on ActiveConsent's toolbar shows a toast saying there
 * are no notifications.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ActiveConsentTest extends BackendTest {

    @Test
    public void theToolbarHasNoNotifications() {
        ActiveConsent screen = Robolectric.buildActivity(ActiveConsent.class).setup().get();
        // clickMenuItem calls the options item handler directly, as if the item were tapped.
        shadowOf(screen).clickMenuItem(R.id.notification);
        assertEquals(screen.getString(R.string.currently_there_are_no_notifications), ShadowToast.getTextOfLatestToast());
    }
}
