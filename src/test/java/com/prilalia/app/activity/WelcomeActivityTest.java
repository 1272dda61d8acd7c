/*
 * Checks the onboarding pager and the launch that follows it. There must be exactly three slides,
 * each with its own title, description and image. The skip control shows on the first two slides
 * and next shows on the last. Pressing next opens login and finishes the screen, and any later
 * launch goes straight to login.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.prilalia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void slidesThenLoginAndStraightToLoginOnTheNextStart() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        View skip = activity.findViewById(R.id.skip);
        View next = activity.findViewById(R.id.next);
        int[] titles = {R.string.intro_title_1, R.string.intro_title_2, R.string.intro_title_3};
        int[] descriptions = {R.string.intro_description_1, R.string.intro_description_2, R.string.intro_description_3};
        assertEquals(3, pager.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            // Moving without animation makes the skip and next visibility reflect page i right
            // away.
            pager.setCurrentItem(i, false);
            // instantiateItem builds the slide view for position i, so its texts can be read
            // without scrolling the pager.
            View slide = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(activity.getString(titles[i]), ((TextView) slide.findViewById(R.id.title)).getText().toString());
            assertEquals(activity.getString(descriptions[i]), ((TextView) slide.findViewById(R.id.description)).getText().toString());
            assertTrue(((ImageView) slide.findViewById(R.id.icon)).getDrawable() != null);
            assertEquals(i < 2 ? View.VISIBLE : View.GONE, skip.getVisibility());
            assertEquals(i < 2 ? View.GONE : View.VISIBLE, next.getVisibility());
        }
        // On the last slide, next starts login and finishes the welcome screen.
        next.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second launch in the same test skips the slides and starts login at once, so the first
        // run's completion carries over.
        ActivityController<WelcomeActivity> again = Robolectric.buildActivity(WelcomeActivity.class).setup();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(again.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
