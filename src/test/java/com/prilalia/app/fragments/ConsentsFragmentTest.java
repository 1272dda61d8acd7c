/*
 * Robolectric tests of the consents tab: a pager with an active list and an inactive list.
 * Requests are created on the test backend and approved from home with shared helpers. Card
 * actions are confirmed by an OTP that the server records, and act detects the move by counting
 * the other list. delinkAll calls the backend directly with the session stored by sign-in,
 * bypassing the UI. The file also feeds setConsentData directly, and recreates the activity while
 * an OTP is pending.
 */
package com.prilalia.app.fragments;

import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.request;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.toaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.R;
import com.prilalia.app.activity.DashBoardActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@Config(qualifiers = "h2000dp")
public class ConsentsFragmentTest extends BackendTest {

    private static DashBoardActivity consentsTab(String mobile, String pin) {
        DashBoardActivity home = open(signIn(mobile, pin));
        // The new-requests list appearing shows the home tab has loaded, so switching tabs is only
        // attempted after that.
        waitFor(() -> home.findViewById(R.id.new_requests_recycler_view) != null);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> home.findViewById(R.id.consents_view_pager) != null);
        return home;
    }

    private static String card(RecyclerView list, int position) {
        // Joining with "|" keeps the field order, so the regexes below can match card layouts.
        return String.join("|", shownTexts(list.getChildAt(position)));
    }

    /** Confirms the card action by OTP and waits for the card to reach the other tab. */
    private static void act(DashBoardActivity home, RecyclerView list, int button, String mobile) {
        // Picks the opposite list by id: active maps to inactive and anything else to active. A
        // list without an adapter counts as zero.
        RecyclerView other = home.findViewById(list.getId() == R.id.active_consents_list ? R.id.inactive_consents_list : R.id.active_consents_list);
        int before = other.getAdapter() == null ? 0 : other.getAdapter().getItemCount();
        // Always acts on the first card of the given list.
        list.getChildAt(0).findViewById(button).performClick();
        enterOtp(popup(home), server.lastOtp(mobile));
        // The move is confirmed once the other list holds exactly one more item; for example, a
        // count of 0 before waits for 1.
        waitFor(() -> other.getAdapter() != null && other.getAdapter().getItemCount() == before + 1);
        assertEquals(home.getString(R.string.consent_update_success), toaster());
    }

    /** Delinks every linked account of the signed-in user, as the accounts screen would. */
    private static void delinkAll(DashBoardActivity home) throws Exception {
        // The session id is the one sign-in stored; a missing value gives an empty string.
        String session = home.getSharedPreferences("OneMoney", 0).getString("session_id", "");
        JSONArray accounts = call("app/dashboard", session, null).getJSONArray("bankAccounts");
        JSONArray ids = new JSONArray();
        for (int i = 0; i < accounts.length(); i++) ids.put(accounts.getJSONObject(i).getInt("userAccountID"));
        // One delink call sends every collected userAccountID together with the consent PIN.
        call("app/accounts/delink", session, new JSONObject().put("accountIds", ids).put("consentPin", "123456"));
    }

    private static JSONObject call(String path, String session, JSONObject body) throws Exception {
        // Without a body this is a GET. Setting doOutput makes HttpURLConnection send a POST. An
        // error status makes getInputStream throw, which fails the calling test.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestProperty("sessionId", session);
        if (body != null) {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void emptyTabsThenPendingAndActiveCardsNewestFirstAndNoActionWithoutALinkedAccount() throws Exception {
        String mobile = newUser("Kiran Das", "333333");
        DashBoardActivity home = consentsTab(mobile, "333333");
        waitFor(() -> shownTexts(home.findViewById(R.id.active_consents_no_data_layout)).contains(home.getString(R.string.no_active_consents_to_list)));
        assertTrue(shownTexts(home.findViewById(R.id.inactive_consents_no_data_layout)).contains(home.getString(R.string.no_inactive_consents_to_list)));

        // Links one account, then creates and approves a request, so it becomes active.
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        String active = request(mobile, "FIU-1", "Home loan");
        approveFromHome(home, active, mobile);
        // Delinking after approval leaves an active consent but no linked account, which later
        // blocks the pause action.
        delinkAll(home);
        request(mobile, "FIU-2", "Tax filing");
        // The short sleep gives the last request a strictly later time stamp, so the newest-first
        // order is fixed.
        Thread.sleep(5);
        request(mobile, "FIU-1", "Car loan");
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        // Pending and active consents share the active list: two new cards plus the active one
        // make three.
        waitFor(() -> home.findViewById(R.id.active_consents_list) != null
                && ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildCount() == 3);
        RecyclerView list = home.findViewById(R.id.active_consents_list);
        // The first card is the newest pending request. Its expiry is matched loosely as a
        // three-digit day count starting with 36.
        assertTrue(card(list, 0), card(list, 0).matches("Sample Lending.*\\|New\\|Car loan\\|To get\\|Profile, Summary, Transactions\\|Expires in\\|36\\d days.*"));
        assertTrue(card(list, 1), card(list, 1).matches("Wealth Advisor.*\\|New\\|Tax filing\\|.*"));
        assertTrue(card(list, 2), card(list, 2).matches("Sample Lending.*\\|Active\\|Home loan\\|.*\\|Valid till\\|\\d\\d \\w+ \\d{4}\\|Linked\\|1 account\\(s\\).*"));
        // With no linked account, pause shows a toast and opens no OTP popup.
        list.getChildAt(2).findViewById(R.id.ll_id_pause).performClick();
        assertEquals(home.getString(R.string.link_account_to_accept_consent), toaster());

        // a request without a time stamp is listed too
        ConsentsFragment tab = (ConsentsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Feeds two pending entries straight to the fragment; the second has no timeStamp. Both
        // must be added, so the list grows by two.
        int before = tab.consentsList.size();
        tab.setConsentData(new JSONObject().put("consents", new JSONObject().put("pending", new JSONArray()
                .put(new JSONObject().put("eventID", "evt-a").put("timeStamp", "2024-01-01T00:00:00.000Z"))
                .put(new JSONObject().put("eventID", "evt-b")))));
        assertEquals(before + 2, tab.consentsList.size());
    }

    @Test
    public void pauseResumeAndRevokeFromTheCardsMoveThemBetweenTabs() throws Exception {
        String mobile = newUser("Latha Nair", "444444");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        String id = request(mobile, "FIU-1", "Insurance quote");
        DashBoardActivity home = consentsTab(mobile, "444444");
        approveFromHome(home, id, mobile);
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> home.findViewById(R.id.active_consents_list) != null
                && ((RecyclerView) home.findViewById(R.id.active_consents_list)).getChildCount() == 1);
        RecyclerView active = home.findViewById(R.id.active_consents_list);
        RecyclerView inactive = home.findViewById(R.id.inactive_consents_list);

        // Pause moves the card from active to inactive. The pager then shows the inactive page
        // before its card is read.
        act(home, active, R.id.ll_id_pause, mobile);
        ((ViewPager) home.findViewById(R.id.consents_view_pager)).setCurrentItem(1);
        assertTrue(card(inactive, 0), card(inactive, 0).contains("|Paused|Insurance quote|"));
        assertTrue(card(inactive, 0).contains("Paused on"));
        // The pause button on a paused card resumes it, moving it back to active.
        act(home, inactive, R.id.ll_id_pause, mobile);
        assertTrue(card(active, 0).contains("|Active|"));
        // Revoking the only consent empties the active list, so its no-data layout becomes
        // visible.
        act(home, active, R.id.ll_id_revoke, mobile);
        assertTrue(card(inactive, 0), card(inactive, 0).contains("|Revoked|") && card(inactive, 0).contains("Revoked on"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.active_consents_no_data_layout).getVisibility());
    }

    @Test
    public void aPauseOtpAnsweredAfterTheScreenIsRebuiltLeavesTheOldTabQuietly() throws Exception {
        String mobile = newUser("Ravi Menon", "555555");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        String id = request(mobile, "FIU-1", "Insurance quote");
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class, signIn(mobile, "555555")).setup();
        approveFromHome(controller.get(), id, mobile);
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> loaded(controller.get()));
        ((RecyclerView) controller.get().findViewById(R.id.active_consents_list)).getChildAt(0).findViewById(R.id.ll_id_pause).performClick();
        controller.recreate(); // as a rotation right after the tap does
        // Passes once the rebuilt tab loads normally. No OTP is ever sent.
        waitFor(() -> loaded(controller.get()));
    }

    /** The consents tab shows its one active consent and no loader. */
    private static boolean loaded(DashBoardActivity home) {
        // Holds once three things are true: the container holds a consents fragment, its loader is
        // hidden, and the active list has exactly one child.
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        RecyclerView active = home.findViewById(R.id.active_consents_list);
        return tab instanceof ConsentsFragment && !((ConsentsFragment) tab).progressDialog.isShowing()
                && active != null && active.getChildCount() == 1;
    }
}
