/*
 * Covers the dashboard screen: the overview tab's counts, new requests and paged activity log; the
 * bottom-navigation tabs; and the drawer's home, notification, logout, profile and language items,
 * both online and offline. Most tests sign a fresh user in and call waitUntilLoaded before reading
 * any view, because the tab's data arrives asynchronously from the test backend. Several tests
 * build the activity with a controller so they can restart or recreate it and then read the same
 * instance through controller.get().
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.component.SharedPrefs;
import com.prilalia.app.fragments.AccountsFragment;
import com.prilalia.app.fragments.ConsentsFragment;
import com.prilalia.app.fragments.DashboardFragment;
import com.prilalia.app.utils.Constants;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.Instant;
import java.util.Arrays;

public class DashBoardActivityTest extends BackendTest {

    /**
     * Onemoney.lang is static and the language test sets it to Hindi, so resetting it after each
     * test, failed ones included, keeps later tests in English.
     */
    @After
    public void backToEnglish() {
        Onemoney.lang = "en";
    }

    /** Signs a new user in and waits until the dashboard tab has loaded. */
    private static DashBoardActivity home(String mobile) {
        DashBoardActivity home = open(signIn(mobile, "111111"));
        waitUntilLoaded(home);
        return home;
    }

    /**
     * Loaded means the log recycler exists, the linked-accounts count has text, and the log either
     * has rows or shows its empty-state text. Accepting either branch lets the same wait serve
     * users with and without activity.
     */
    private static void waitUntilLoaded(DashBoardActivity home) {
        waitFor(() -> {
            RecyclerView log = home.findViewById(R.id.activity_log_recycler_view);
            return log != null && ((TextView) home.findViewById(R.id.linked_accounts_count)).length() > 0
                    && (log.getAdapter().getItemCount() > 0 || home.findViewById(R.id.no_data_text).getVisibility() == View.VISIBLE);
        });
    }

    private static Fragment shownTab(DashBoardActivity home) {
        // The tab on screen is whichever fragment currently fills the container; bottom navigation
        // replaces it.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void overviewShowsCountsNewRequestsAndTheActivityLogPageByPage() throws Exception {
        String mobile = newUser("Asha Rao", "111111");
        // These seven requests expire a minute before they are made, so none appears as a new
        // request. They still add entries to the activity log.
        for (int i = 0; i < 7; i++) {
            server.requestConsent(new JSONObject().put("mobile", mobile).put("fiuID", "FIU-1")
                    .put("expireTime", Instant.now().minusSeconds(60).toString()));
        }
        // Only this request's id is kept, to match the intent started by tapping the first card.
        String loanCheck = server.requestConsent(new JSONObject().put("mobile", mobile).put("fiuID", "FIU-1")
                .put("purposeText", "Loan check"));
        server.requestConsent(new JSONObject().put("mobile", mobile).put("fiuID", "FIU-2").put("purposeText", "Wealth plan"));
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        server.linkAccount(mobile, "FIP-KOTAK", "KKBK-9012");

        ActivityController<DashBoardActivity> controller =
                Robolectric.buildActivity(DashBoardActivity.class, signIn(mobile, "111111")).setup();
        DashBoardActivity home = controller.get();
        waitUntilLoaded(home);
        View screen = home.getWindow().getDecorView();
        // Counts are padded to two digits: no active consent gives "00", and two linked accounts
        // give "02".
        assertEquals("00", text(screen, R.id.active_consents_count));
        assertEquals("02", text(screen, R.id.linked_accounts_count));
        RecyclerView requests = home.findViewById(R.id.new_requests_recycler_view);
        assertEquals(Arrays.asList("New consent request for Loan check", "New consent request for Wealth plan"),
                shownTexts(requests));

        // 7 expiries seen at sign-in, 9 requests and 2 links
        RecyclerView log = home.findViewById(R.id.activity_log_recycler_view);
        assertEquals(10, log.getAdapter().getItemCount());
        // Each scroll to the last row loads another page. 10 rows become 15, then the remaining 3
        // of the 18 entries give 18, so pages after the first hold at most 5 rows. idle runs the
        // scroll, and idleFor lets the delayed page load land.
        for (int shown : new int[]{15, 18}) {
            log.scrollToPosition(log.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(shown, log.getAdapter().getItemCount());
        }

        // The card starts the consent details screen for a result, carrying the request's id and
        // the confirm request code, so the dashboard hears back once the user has acted.
        requests.getChildAt(0).performClick();
        ShadowActivity.IntentForResult details = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(NewConsentDetailsActivity.class.getName(), details.intent.getComponent().getClassName());
        assertEquals(loanCheck, details.intent.getStringExtra("CONSENT_ID"));
        assertEquals(Constants.IntentRequestCodes.CONSENT_REQUEST_CONFIRM, details.requestCode);

        // scrolled past the end, then coming back (10 shown) and paging on, twice
        for (int shown : new int[]{18, 10, 15, 10, 15}) {
            // A shown count of 10 marks a restart step rather than a scroll step.
            if (shown == 10) {
                controller.pause().stop().restart().resume();
                waitUntilLoaded(home);
            } else {
                log.scrollToPosition(log.getAdapter().getItemCount() - 1);
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(shown, log.getAdapter().getItemCount());
        }

        // scrolled to the end and back before the next page came
        log.scrollToPosition(log.getAdapter().getItemCount() - 1);
        // Only the scroll runs here, not the two-second wait, so the next page is still pending
        // when the screen restarts. The final count of 10 shows that the late page is not appended
        // to the reloaded list.
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop().restart().resume();
        waitUntilLoaded(home);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(10, log.getAdapter().getItemCount());
    }

    @Test
    public void bottomNavigationSwitchesToTheConsentsAndAccountsTabs() {
        DashBoardActivity home = home(newUser("Ravi Das", "111111"));
        BottomNavigationView navigation = home.findViewById(R.id.bottom_navigation);
        assertTrue(shownTab(home) instanceof DashboardFragment);

        // The wait until the latest dialog closes marks the end of the tab switch before its views
        // are read.
        navigation.setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownTab(home) instanceof ConsentsFragment);
        assertEquals("Consents", text(home.getWindow().getDecorView(), R.id.tv_title));
        // Only the first two texts, the section headings, are checked; the rest depend on the
        // user's data.
        assertEquals(Arrays.asList("Active Consents", "Inactive Consents"),
                shownTexts(shownTab(home).getView()).subList(0, 2));

        navigation.setSelectedItemId(R.id.navigation_accounts);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownTab(home) instanceof AccountsFragment);
        assertEquals("Accounts", text(home.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(Arrays.asList("Linked Accounts", "Delinked Accounts"),
                shownTexts(shownTab(home).getView()).subList(0, 2));
    }

    @Test
    public void drawerLogsOutGoesHomeAndTheToolbarHasNoNotifications() {
        DashBoardActivity home = home(newUser("Mira Sen", "111111"));
        // Home restarts the dashboard in a new, cleared task, so back does not return to the old
        // instance.
        home.findViewById(R.id.menu_home).performClick();
        Intent again = shadowOf(home).getNextStartedActivity();
        assertEquals(DashBoardActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, again.getFlags());

        // The notification item only raises a toast; it starts no screen.
        shadowOf(home).clickMenuItem(R.id.notification);
        assertEquals(home.getString(R.string.currently_there_are_no_notifications), ShadowToast.getTextOfLatestToast());

        // Logout empties the stored session token and mobile number and starts sign-in in a
        // cleared task.
        home.findViewById(R.id.logout).performClick();
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
        SharedPrefs prefs = new SharedPrefs(home);
        assertEquals("", prefs.getSessionToken());
        assertEquals("", prefs.getUserMobileNumber());
    }

    @Test
    public void drawerProfileOpensTheConsentHistory() {
        DashBoardActivity home = home(newUser("Lata Iyer", "111111"));
        home.findViewById(R.id.profile).performClick();
        assertEquals(ConsentHistoryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void drawerLanguageSavesTheChoiceAndRecreatesTheScreenInIt() {
        ActivityController<DashBoardActivity> controller =
                Robolectric.buildActivity(DashBoardActivity.class, signIn(newUser("Kiran Rao", "111111"), "111111")).setup();
        waitUntilLoaded(controller.get());
        ((BottomNavigationView) controller.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_consents);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        controller.get().findViewById(R.id.choose_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tick marks the current language, English, and only that row.
        RecyclerView languages = ShadowDialog.getLatestDialog().findViewById(R.id.language_list);
        assertEquals(Arrays.asList("English", "Hindi"), shownTexts(languages));
        assertEquals(View.VISIBLE, languages.getChildAt(0).findViewById(R.id.selection_tick).getVisibility());
        assertEquals(View.GONE, languages.getChildAt(1).findViewById(R.id.selection_tick).getVisibility());

        // Picking Hindi recreates the activity; controller.get() then returns the new instance, so
        // later checks read the recreated screen.
        languages.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DashBoardActivity recreated = controller.get();
        waitFor(() -> shownTab(recreated) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownTab(recreated) instanceof ConsentsFragment);
        // The choice lands in three places: the recreated configuration's locale, the saved
        // preference and the static Onemoney.lang.
        assertEquals("hi", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("hi", new SharedPrefs(recreated).getSavedLocale());
        assertEquals("hi", Onemoney.lang);
        // the title, the bottom tabs and the drawer read in Hindi
        assertEquals("सहमतियाँ", text(recreated.getWindow().getDecorView(), R.id.tv_title));
        assertEquals("डैशबोर्ड", ((BottomNavigationView) recreated.findViewById(R.id.bottom_navigation))
                .getMenu().findItem(R.id.navigation_dashboard).getTitle().toString());
        assertEquals(Arrays.asList("लॉग आउट"), shownTexts(recreated.findViewById(R.id.logout)));
        // the next start of the app opens in it too
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("hi", next.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // Choosing the first row, English, recreates the screen again with English texts.
        recreated.findViewById(R.id.choose_language).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.language_list)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DashBoardActivity english = controller.get();
        waitFor(() -> shownTab(english) != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Consents", text(english.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(Arrays.asList("Logout"), shownTexts(english.findViewById(R.id.logout)));
    }

    @Test
    public void offlineTheDrawerItemsShowTheOfflineAlertAndStay() {
        DashBoardActivity home = home(newUser("Nina Pal", "111111"));
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports the active network as disconnected so the drawer items see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // Each item, logout included, must raise the no-internet alert and start no screen. The
        // alert is dismissed so the next item's dialog is the latest one.
        for (int item : new int[]{R.id.menu_home, R.id.balance_transaction, R.id.profile, R.id.choose_language, R.id.logout}) {
            home.findViewById(item).performClick();
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertEquals(home.getString(R.string.no_internet_connection), text(alert.getWindow().getDecorView(), android.R.id.message));
            alert.dismiss();
            assertNull(shadowOf(home).getNextStartedActivity());
        }
        // The session token survives, so logout did nothing while offline.
        assertFalse(new SharedPrefs(home).getSessionToken().isEmpty());
    }

    @Test
    public void countsArePaddedToTwoDigitsAndAnEmptyLogSaysSo() throws Exception {
        DashBoardActivity home = home(newUser("Omar Ali", "111111"));
        View screen = home.getWindow().getDecorView();
        assertEquals("00", text(screen, R.id.active_consents_count));
        assertEquals("00", text(screen, R.id.linked_accounts_count));
        assertEquals(home.getString(R.string.no_logs_to_show), text(screen, R.id.no_data_text));

        // Empty objects suffice because only list lengths feed the counts. Nine active consents
        // pad to "09", while ten accounts need no padding, which checks the two-digit boundary.
        JSONArray nine = new JSONArray();
        JSONArray ten = new JSONArray();
        for (int i = 0; i < 10; i++) {
            if (i < 9) nine.put(new JSONObject());
            ten.put(new JSONObject());
        }
        ((DashboardFragment) shownTab(home)).setConsentData(new JSONObject().put("bankAccounts", ten)
                .put("consents", new JSONObject().put("active", nine)));
        assertEquals("09", text(screen, R.id.active_consents_count));
        assertEquals("10", text(screen, R.id.linked_accounts_count));
    }
}
