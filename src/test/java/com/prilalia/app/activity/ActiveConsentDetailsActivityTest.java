package com.prilalia.app.activity;

import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.toaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class ActiveConsentDetailsActivityTest extends BackendTest {

    /** Opens the details of the first active card of the consents tab, as a user would. */
    static ActiveConsentDetailsActivity openFromCard(DashBoardActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> home.findViewById(R.id.active_consents_list) != null
                && ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildCount() == 1);
        ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildAt(0).findViewById(R.id.consent_card_layout).performClick();
        ActiveConsentDetailsActivity details = open(shadowOf(home).getNextStartedActivity());
        waitFor(() -> details.findViewById(R.id.consent_details_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    private static void update(ActiveConsentDetailsActivity details, Button button, String mobile, String after) {
        button.performClick();
        enterOtp(popup(details), server.lastOtp(mobile));
        waitFor(() -> button.getText().toString().equals(after));
        assertEquals(details.getString(R.string.consent_update_success), toaster());
    }

    @Test
    public void detailsShowTheApprovedAccountsThenPauseResumeAndRevokeByOtp() throws Exception {
        String mobile = newUser("Nisha Pillai", "555555");
        ActiveConsentDetailsActivity details = openFromCard(homeWithOneAccountConsent(mobile, "555555", "Portfolio review"));

        String texts = String.join("|", shownTexts(details.findViewById(R.id.consent_details_layout)));
        for (String shown : new String[]{"Wealth Advisor", "Valid till", "Portfolio review", "xxxxxxxxxx4521",
                "Profile, Summary, Transactions", "01 Jan 2023|-|31 Dec 2023", "3 time(s) a MONTH", "30 Day"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
        assertFalse(texts.contains("7788"));
        Button pause = details.findViewById(R.id.active_bt_update);
        Button revoke = details.findViewById(R.id.active_bt_revoke);
        assertEquals("Pause", pause.getText().toString());
        assertEquals("Revoke", revoke.getText().toString());

        update(details, pause, mobile, "Resume");
        update(details, pause, mobile, "Pause");
        revoke.performClick();
        enterOtp(popup(details), server.lastOtp(mobile));
        waitFor(() -> revoke.getVisibility() == View.GONE);
        assertFalse(revoke.isEnabled());
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.active_bt_timeline).getVisibility());
    }
}
