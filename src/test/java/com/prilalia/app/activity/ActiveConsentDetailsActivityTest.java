/*
 * Tests the details screen of an active consent, reached by tapping the only card in the consents
 * tab, and the adapter that fills its sections. openFromCard and update wrap the user's steps and
 * reuse the OTP popup and status popup helpers of NewConsentDetailsActivityTest. The second test
 * binds the adapter by hand to check a reused row.
 */
package com.prilalia.app.activity;

import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.toaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.R;
import com.prilalia.app.adapter.ActiveConsentDetailsDataAdapter;
import com.prilalia.app.model.ActiveConsentDetailsModel;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.model.Consent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Tall enough for every section and button of the details to be laid out.
 */
@Config(qualifiers = "h2000dp")
public class ActiveConsentDetailsActivityTest extends BackendTest {

    /** Opens the details of the first active card of the consents tab, as a user would. */
    static ActiveConsentDetailsActivity openFromCard(DashBoardActivity home) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        // Waits for the tab's list to be inflated and to hold exactly one card, so child 0 is that
        // consent.
        waitFor(() -> home.findViewById(R.id.active_consents_list) != null
                && ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildCount() == 1);
        ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildAt(0).findViewById(R.id.consent_card_layout).performClick();
        ActiveConsentDetailsActivity details = open(shadowOf(home).getNextStartedActivity());
        // The details arrive from the server, and the layout becomes visible only once they are
        // filled in.
        waitFor(() -> details.findViewById(R.id.consent_details_layout).getVisibility() == View.VISIBLE);
        return details;
    }

    /**
     * Taps the button, answers the popup with the server's latest OTP for that mobile, then waits
     * for the button to be relabelled to after and checks the success status popup.
     */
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

        // Joining the texts with | lets one contains check also fix their order, as in the date
        // range 01 Jan 2023|-|31 Dec 2023.
        String texts = String.join("|", shownTexts(details.findViewById(R.id.consent_details_layout)));
        for (String shown : new String[]{"Wealth Advisor", "Valid till", "Portfolio review", "xxxxxxxxxx4521",
                "Profile, Summary, Transactions", "01 Jan 2023|-|31 Dec 2023", "3 time(s) a MONTH", "30 Day"})
            assertTrue(shown + " in " + texts, texts.contains(shown));
        // Only the account in the consent is listed; the other account, ending in 7788, must be
        // absent.
        assertFalse(texts.contains("7788"));
        Button pause = details.findViewById(R.id.active_bt_update);
        Button revoke = details.findViewById(R.id.active_bt_revoke);
        assertEquals("Pause", pause.getText().toString());
        assertEquals("Revoke", revoke.getText().toString());

        // Pause relabels to Resume and back again, each step needing its own OTP.
        update(details, pause, mobile, "Resume");
        update(details, pause, mobile, "Pause");
        // Revoking is checked by visibility rather than label: both action buttons disappear,
        // revoke is also disabled, and the timeline button appears.
        revoke.performClick();
        enterOtp(popup(details), server.lastOtp(mobile));
        waitFor(() -> revoke.getVisibility() == View.GONE);
        assertFalse(revoke.isEnabled());
        assertEquals(View.GONE, pause.getVisibility());
        assertEquals(View.VISIBLE, details.findViewById(R.id.active_bt_timeline).getVisibility());
    }

    @Test
    public void aRecycledSectionRowHidesTheAccountsOfTheInstitutionsRow() {
        // A themed context lets the adapter inflate its layout outside an activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // Row 0 is the financial institutions section that carries the accounts list; row 1 is a
        // plain Purpose row.
        List<ActiveConsentDetailsModel> rows = List.of(new ActiveConsentDetailsModel(context.getString(R.string.financial_institutions),
                "", R.drawable.ic_request_data_access_for), new ActiveConsentDetailsModel("Purpose", "", R.drawable.ic_purpose_icon, "Loan"));
        ActiveConsentDetailsDataAdapter adapter = new ActiveConsentDetailsDataAdapter(context, rows, new Consent(),
                new ArrayList<>(List.of(new AllAccountsModel(new JSONObject()))));
        // One holder is bound to row 0 and then to row 1, as a RecyclerView does when it reuses a
        // row.
        ActiveConsentDetailsDataAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.onBindViewHolder(holder, 0);
        adapter.onBindViewHolder(holder, 1);
        // After rebinding, the accounts list that row 0 set up must be hidden.
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.active_consent_details_account_recycler_view).getVisibility());
    }
}
