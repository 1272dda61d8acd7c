/*
 * Tests the screen where a user accepts or rejects a new consent request, and provides helpers
 * that other tests import. request posts a consent request with a fixed date range, frequency and
 * data life. views collects every view with an id, popup finds the shown dialog fragment, toaster
 * reads the newest toaster, enterOtp types into the popup, and approve accepts with the real OTP.
 * The tests accept one request for a chosen account, reject another, cover a calling app that
 * signs in to accept, and cover a direct consent that returns its ids.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "h2000dp")
public class NewConsentDetailsActivityTest extends BackendTest {

    /**
     * The fixed values are what the first test expects on screen. The range shows as 01 Jan 2023
     * to 31 Dec 2023, frequency 3 and MONTH as "3 time(s) a MONTH", and data life 30 and DAY as
     * "30 Day".
     */
    public static String request(String mobile, String fiuID, String purpose) throws Exception {
        return server.requestConsent(new JSONObject().put("mobile", mobile).put("fiuID", fiuID).put("purposeText", purpose)
                .put("datarangeFrom", "2023-01-01T00:00:00.000Z").put("datarangeTo", "2023-12-31T00:00:00.000Z")
                .put("frequencyUnit", "MONTH").put("frequencyValue", "3").put("dataLifeUnit", "DAY").put("dataLifeValue", "30"));
    }

    /**
     * Searches depth-first and includes the root itself, so an id repeated on every account card
     * yields every match, whereas findViewById returns only the first.
     */
    public static List<View> views(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(views(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** The shown popup (a DialogFragment) of the screen or of any of its fragments, once there is one. */
    public static DialogFragment popup(FragmentActivity screen) {
        // The one-element array lets the lambda hand out what it found, since captured locals must
        // be effectively final.
        DialogFragment[] found = new DialogFragment[1];
        waitFor(() -> (found[0] = popup(screen.getSupportFragmentManager())) != null);
        return found[0];
    }

    /**
     * Looks into the child fragments of each added fragment too, so a popup owned by a nested
     * fragment is still found. Returns null when none is showing.
     */
    private static DialogFragment popup(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) return (DialogFragment) fragment;
            DialogFragment inner = fragment.isAdded() ? popup(fragment.getChildFragmentManager()) : null;
            if (inner != null) return inner;
        }
        return null;
    }

    /** The text of the latest success/failure toaster. */
    public static String toaster() {
        // Walks the shown dialogs from the newest and returns the first that has a toaster text
        // view, or "" when none does.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(R.id.tv_success) != null)
                return ((TextView) shown.get(i).findViewById(R.id.tv_success)).getText().toString();
        return "";
    }

    public static void enterOtp(DialogFragment popup, String otp) {
        ((EditText) popup.getDialog().findViewById(R.id.consent_pin)).setText(otp);
    }

    @Test
    public void reviewFromTheDashboardCardThenApproveWithTheTickedAccountsAndRejectAnother() throws Exception {
        String mobile = newUser("Asha Rao", "111111");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1002");
        String first = request(mobile, "FIU-1", "Loan eligibility");
        DashBoardActivity home = open(signIn(mobile, "111111"));
        waitFor(() -> home.findViewById(R.id.new_requests_recycler_view) != null
                && ((RecyclerView) home.findViewById(R.id.new_requests_recycler_view)).getChildCount() == 1);
        RecyclerView cards = home.findViewById(R.id.new_requests_recycler_view);
        cards.getChildAt(0).findViewById(R.id.new_request_card_layout).performClick();
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(first, started.getStringExtra("CONSENT_ID"));

        NewConsentDetailsActivity review = open(started);
        View details = review.findViewById(R.id.consent_details_layout);
        // Two linked accounts give two selection rows.
        waitFor(() -> views(details, R.id.layout_bank_selection).size() == 2);
        String texts = String.join("|", shownTexts(details));
        for (String shown : new String[]{"Sample Lending", "Loan eligibility", "xxxxxxxxxx4521", "xxxxxxxxxx7788", "Profile",
                "01 Jan 2023", "31 Dec 2023", "3 time(s) a MONTH", "30 Day", "Valid till"})
            assertTrue(shown + " in " + texts, texts.contains(shown));

        // Every account starts ticked, so one click on each row unticks them all. Accepting with
        // none ticked is refused with the select-account toaster.
        views(details, R.id.layout_bank_selection).forEach(View::performClick);
        review.findViewById(R.id.accept_button).performClick();
        assertEquals(review.getString(R.string.select_account), toaster());
        views(details, R.id.layout_bank_selection).get(0).performClick();
        List<String> shown = shownTexts(details);
        ((RecyclerView) review.findViewById(R.id.new_consent_details_recycler_view)).getAdapter().notifyDataSetChanged();
        waitFor(() -> !details.isLayoutRequested());
        assertEquals("a refresh keeps each card's texts", shown, shownTexts(details));
        review.findViewById(R.id.accept_button).performClick();
        DialogFragment otpPopup = popup(review);
        // A wrong OTP keeps the popup open, so the right OTP can be typed into the same popup.
        enterOtp(otpPopup, "000000".equals(server.lastOtp(mobile)) ? "111111" : "000000");
        waitFor(() -> toaster().equals(review.getString(R.string.your_entered_otp_is_invalid_please_try_again)));
        assertTrue(otpPopup.getDialog().isShowing());
        enterOtp(otpPopup, server.lastOtp(mobile));
        waitFor(review::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        assertEquals("ACCEPT", shadowOf(review).getResultIntent().getStringExtra("consent_action_type"));

        String second = request(mobile, "FIU-2", "Wealth plan");
        // INNER_REQUEST opens the screen straight from an intent rather than from a dashboard
        // card.
        NewConsentDetailsActivity reject = open(new Intent(home, NewConsentDetailsActivity.class)
                .putExtra("CONSENT_ID", second).putExtra("INNER_REQUEST", "INNER_REQUEST"));
        waitFor(() -> reject.findViewById(R.id.consent_details_layout).getVisibility() == View.VISIBLE);
        reject.findViewById(R.id.reject_button).performClick();
        enterOtp(popup(reject), server.lastOtp(mobile));
        waitFor(reject::isFinishing);
        assertEquals("REJECT", shadowOf(reject).getResultIntent().getStringExtra("consent_action_type"));
        // With the decline request code, the screen shows its own decline text rather than the
        // message carried in the reply.
        reject.mResultCallback.notifySuccess("API_APPROVE_CONSENT", new JSONObject().put("message", "Consent updated"),
                NewConsentDetailsActivity.DECLINE_CONSENT); // an answer that carries a message
        assertEquals(reject.getString(R.string.consent_decline_success), toaster());

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> home.findViewById(R.id.active_consents_list) != null
                && ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildCount() == 1);
        String approved = String.join("|", shownTexts(((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildAt(0)));
        // The approved card shows it as active for its purpose with one account, because only the
        // first account stayed ticked.
        assertTrue(approved, approved.contains("|Active|Loan eligibility|") && approved.contains("|1 account(s)|"));
        assertTrue(shownTexts(home.findViewById(R.id.inactive_consents_no_data_layout)).contains(home.getString(R.string.no_inactive_consents_to_list)));
    }

    /** Approves the screen's consent with every account ticked, as a user would. */
    public static void approve(NewConsentDetailsActivity review, String mobile) {
        waitFor(() -> review.findViewById(R.id.consent_details_layout).getVisibility() == View.VISIBLE);
        review.findViewById(R.id.accept_button).performClick();
        enterOtp(popup(review), server.lastOtp(mobile));
        waitFor(review::isFinishing);
    }

    @Test
    public void aCallingAppSignsInToApproveAndADirectConsentReturnsItsIds() throws Exception {
        String mobile = newUser("Meera Iyer", "222222");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        String first = request(mobile, "FIU-1", "Credit check");
        Onemoney.fiuList.clear(); // the calling app starts this app afresh: no home has loaded the FIUs
        // The FROM_MONEYONE extra marks sign-in as started by another app. After sign-in it opens
        // the pending request's consent screen instead of the dashboard.
        ActivityController<LoginActivity> caller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("FROM_MONEYONE", "FROM_MONEYONE")).setup();
        LoginActivity login = caller.get();
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        ((EditText) login.findViewById(R.id.lineField)).setText("222222");
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        NewConsentDetailsActivity review = open(shadowOf(login).getNextStartedActivity());
        approve(review, mobile);
        assertEquals("Sample Lending", ((TextView) review.findViewById(R.id.fiu_name)).getText().toString().trim());
        // After accepting, the consent screen returns to the existing sign-in screen with
        // CLEAR_TOP and SINGLE_TOP. Delivering that intent through newIntent makes sign-in set its
        // result: the consent id, and the session id from the "OneMoney" preferences.
        Intent back = shadowOf(review).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
        assertFalse("sign-in stays under the consent screen", login.isFinishing());
        caller.newIntent(back);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(first, shadowOf(login).getResultIntent().getStringExtra("CONSENT_ID"));
        assertEquals(review.getSharedPreferences("OneMoney", 0).getString("session_id", ""), shadowOf(login).getResultIntent().getStringExtra("SESSION_ID"));

        String second = request(mobile, "FIU-2", "Investment advice");
        // Without a consent id, the direct screen picks up the newest pending request, second. Its
        // own result carries that id, the session id and the action.
        NewConsentDetailsActivity direct = open(new Intent(review, NewConsentDetailsActivity.class).putExtra("DIRECT_CONSENT", "DIRECT_CONSENT"));
        approve(direct, mobile);
        Intent result = shadowOf(direct).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(direct).getResultCode());
        assertEquals(second, result.getStringExtra("CONSENT_ID"));
        assertEquals(review.getSharedPreferences("OneMoney", 0).getString("session_id", ""), result.getStringExtra("SESSION_ID"));
        assertEquals("ACCEPT", result.getStringExtra("consent_action_type"));
    }
}
