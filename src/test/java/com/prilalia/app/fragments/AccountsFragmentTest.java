/*
 * Robolectric tests of the accounts tab on the home screen, run against the test backend. Each
 * test reaches the tab, waits for its loader to hide, and reads the visible texts of the linked
 * and delinked lists. Delinking goes through a confirm dialog and then a PIN popup held by the
 * linked-accounts child fragment. Relinking goes through an OTP field inside the delinked row. The
 * setup method re-seeds one holder with three linked accounts, so every test starts from the same
 * lists.
 */
package com.prilalia.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.R;
import com.prilalia.app.activity.BanksListActivityTest;
import com.prilalia.app.activity.DashBoardActivity;
import com.prilalia.app.component.Popup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Set;

/**
 * A 2000dp-tall screen gives the lists room to lay out every row as a child, which row() and the
 * fixed text slices rely on.
 */
@Config(qualifiers = "h2000dp")
public class AccountsFragmentTest extends BackendTest {

    /** The seed's holder of ICICI and Sample Bank accounts, added afresh (replacing an earlier one), with three linked. */
    @Before
    public void addSeedHolder() throws Exception {
        server.addUser("Seed Holder", "9876543210", "111111", "9876543210@onemoney");
        // Two accounts from one institution and one from another; the tests expect exactly these
        // three linked rows.
        server.linkAccount("9876543210", "FIP-ICICI", "ICIC-1001");
        server.linkAccount("9876543210", "FIP-ICICI", "ICIC-1002");
        server.linkAccount("9876543210", "FIP-SBK", "SBK-5001");
    }

    /**
     * Reuses the banks-list test's helper to open home on the accounts tab, then takes the
     * fragment in the container. The wait on progressDialog makes sure the lists are filled before
     * any caller reads them.
     */
    private static AccountsFragment accountsTab(String mobile) {
        DashBoardActivity home = BanksListActivityTest.accountsTab(mobile);
        AccountsFragment tab = (AccountsFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        waitFor(() -> !tab.progressDialog.isShowing());
        return tab;
    }

    private static List<String> linked(AccountsFragment tab) {
        // Texts come back in view order. An empty list yields only its placeholder text.
        return shownTexts(tab.linkedAccountsFragment.getView());
    }

    private static List<String> delinked(AccountsFragment tab) {
        // Selecting the second tab and idling the main looper lets the pager attach the delinked
        // fragment's view before it is read. The delinked tab stays selected afterwards.
        tab.accountsTabView.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        return shownTexts(tab.delinkedAccountsFragment.getView());
    }

    private static View row(AccountsFragment tab, String text) {
        return row(tab.linkedAccountsFragment.getView().findViewById(R.id.linked_accounts_list), text);
    }

    private static View row(RecyclerView list, String text) {
        // Returns the first laid-out child whose texts include the given text. The loop has no end
        // condition, so the text must already be on screen.
        for (int i = 0; ; i++) if (shownTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
    }

    @Test
    public void listsLinkedAndDelinkedAccountsByType() {
        // newUser returns the mobile number of a user with no accounts, so both lists show their
        // empty-state texts.
        AccountsFragment empty = accountsTab(newUser("No Accounts", "111111"));
        assertEquals(List.of("No accounts are linked"), linked(empty));
        assertEquals(List.of("No delinked accounts to list"), delinked(empty));

        AccountsFragment tab = accountsTab("9876543210");
        List<String> texts = linked(tab);
        // Each row shows four texts (type, bank, masked number, action), so the texts are cut into
        // groups 0–4, 4–8 and 8–12. Comparing as sets makes the row order irrelevant.
        assertEquals(Set.of("Current, ICICI Bank, A/c No. xxxxxxxxxx7788, Delink Account",
                "Savings, ICICI Bank, A/c No. xxxxxxxxxx4521, Delink Account",
                "Term Deposit, Sample Bank, A/c No. xxxxxxxxxx5001, Delink Account"), Set.of(String.join(", ", texts.subList(0, 4)),
                String.join(", ", texts.subList(4, 8)), String.join(", ", texts.subList(8, 12))));
        assertTrue(((ImageView) row(tab, "A/c No. xxxxxxxxxx5001").findViewById(R.id.iv_identifier_bankLogo)).getDrawable() != null);
    }

    @Test
    public void delinksFromTheLinkedList() {
        AccountsFragment tab = accountsTab("9876543210");
        View delink = row(tab, "A/c No. xxxxxxxxxx4521").findViewById(R.id.tv_delink);
        // Waits for the success toast, which comes before the list refresh.
        delinkWithPin(tab, delink, R.string.account_delink_success);
        waitFor(() -> !linked(tab).contains("A/c No. xxxxxxxxxx4521"));
        // After the move, the row's action label reads "Link Account" instead of "Delink Account".
        assertEquals(List.of("Savings", "ICICI Bank", "A/c No. xxxxxxxxxx4521", "Link Account"), delinked(tab));

        // Clicking the captured delink view a second time must end in the already-delinked message
        // rather than success.
        delinkWithPin(tab, delink, R.string.account_is_already_delinked);
    }

    @Test
    public void relinksEachDelinkedAccountWithItsOwnOtp() {
        AccountsFragment tab = accountsTab("9876543210");
        for (String number : List.of("A/c No. xxxxxxxxxx4521", "A/c No. xxxxxxxxxx7788")) {
            delinkWithPin(tab, row(tab, number).findViewById(R.id.tv_delink), R.string.account_delink_success);
            waitFor(() -> !linked(tab).contains(number));
        }
        // Called only to switch to the delinked tab before that list is read.
        delinked(tab);
        RecyclerView list = tab.delinkedAccountsFragment.getView().findViewById(R.id.delink_accounts_list);
        View first = row(list, "A/c No. xxxxxxxxxx4521"), second = row(list, "A/c No. xxxxxxxxxx7788");
        assertTrue(shownTexts(first).contains(tab.getString(R.string.link_account_label)));
        // The OTP for the first row is read right after its request. The second row's request
        // below produces a newer OTP for the same mobile.
        first.findViewById(R.id.tv_delink).performClick();
        waitFor(() -> first.findViewById(R.id.otp_wrapper).isShown());
        String otp = server.lastOtp("9876543210");
        second.findViewById(R.id.tv_delink).performClick();
        waitFor(() -> second.findViewById(R.id.otp_wrapper).isShown());
        ((EditText) first.findViewById(R.id.lineField)).setText(otp);
        waitFor(() -> tab.getString(R.string.account_linked_successfully).equals(BanksListActivityTest.toaster()));
        assertFalse(first.findViewById(R.id.otp_wrapper).isShown());
        assertTrue(second.findViewById(R.id.otp_wrapper).isShown());
    }

    @Test
    public void aDelinkAnsweredAfterTheScreenIsRebuiltLeavesTheOldTabQuietly() {
        // Built through a controller, not the shared helper, so the activity can be recreated
        // mid-request.
        ActivityController<DashBoardActivity> controller = Robolectric.buildActivity(DashBoardActivity.class, signIn("9876543210", "111111")).setup();
        // The linked-count text being filled shows the home tab has finished loading before the
        // tab is switched.
        waitFor(() -> controller.get().findViewById(R.id.linked_accounts_count) != null
                && controller.get().<TextView>findViewById(R.id.linked_accounts_count).length() > 0);
        controller.get().<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_accounts);
        waitFor(() -> controller.get().findViewById(R.id.ll_id_addaccount) != null);
        AccountsFragment tab = shown(controller.get());
        waitFor(() -> !tab.progressDialog.isShowing());
        // A full six-digit PIN completes the field, which sends the delink. The screen is rebuilt
        // before the answer arrives.
        delinkPinField(tab, row(tab, "A/c No. xxxxxxxxxx4521").findViewById(R.id.tv_delink)).setText("123456");
        controller.recreate(); // as a rotation right after the PIN does
        // The only check is this wait. The test fails if the late answer to the old fragment
        // throws, or if the rebuilt tab never hides its loader.
        waitFor(() -> shown(controller.get()) != null && !shown(controller.get()).progressDialog.isShowing());
    }

    /** The accounts tab on the home, or null while another tab or none is shown. */
    private static AccountsFragment shown(DashBoardActivity home) {
        // Returns null while the recreated activity has not yet restored the accounts fragment, so
        // the waits can poll safely.
        Fragment tab = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return tab instanceof AccountsFragment ? (AccountsFragment) tab : null;
    }

    private static void delinkWithPin(AccountsFragment tab, View delink, int answer) {
        delinkPinField(tab, delink).setText("123456");
        // The expected answer is a string resource, compared against the latest toast text.
        waitFor(() -> tab.getString(answer).equals(BanksListActivityTest.toaster()));
    }

    private static EditText delinkPinField(AccountsFragment tab, View delink) {
        delink.performClick();
        // The latest dialog must be the delink confirmation. Pressing its positive button and
        // idling the looper lets the PIN popup be added under the tag DELINK_ACCOUNT.
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(confirm.getWindow().getDecorView()).contains(tab.getString(R.string.delink_confirm)));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Popup popup = (Popup) tab.linkedAccountsFragment.getChildFragmentManager().findFragmentByTag("DELINK_ACCOUNT");
        return popup.getLayoutView().findViewById(R.id.consent_pin);
    }
}
