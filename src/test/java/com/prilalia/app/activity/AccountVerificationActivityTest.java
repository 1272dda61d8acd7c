/*
 * Robolectric tests that walk the account discovery screen against the test backend. Each test
 * signs in and goes from the accounts tab through the FIP picker to AccountVerificationActivity,
 * then clicks, types and waits on the rows of its bank_details list. The discovery helper keeps
 * the picker in a field so that the linking test can pass results back through it. The row helpers
 * read whatever texts a row shows at that moment. discoveryAnswers skips the network and hands
 * hand-written JSON replies straight to the screen's discovery callback, idling the main looper
 * after each one so the row is redrawn before it is read.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;
import com.prilalia.app.adapter.AccountLinkAdapter;
import com.prilalia.app.component.Popup;
import com.prilalia.app.utils.Constants;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The 2000dp tall screen lets every RecyclerView lay out all its rows, since getChildAt only
 * reaches rows that are laid out.
 */
@Config(qualifiers = "h2000dp")
public class AccountVerificationActivityTest extends BackendTest {

    /**
     * The seed's account holders are server users only once added; adding replaces an earlier
     * one, so each test starts with none of their accounts linked.
     */
    @Before
    public void addSeedHolders() {
        // Both holders use PIN 111111, the PIN that accountsTab signs in with.
        server.addUser("Seed Holder", "9876543210", "111111", "9876543210@onemoney");
        server.addUser("Second Holder", "9123456780", "111111", "9123456780@onemoney");
    }

    /**
     * Set by each discovery call, so it holds only the latest picker; the linking test passes the
     * confirmed result back through it.
     */
    private BanksListActivity picker;

    /** From the accounts tab: add account, tick the FIPs of these rows, proceed. */
    private AccountVerificationActivity discovery(DashBoardActivity home, int... rows) {
        // Robolectric only records that the home started the picker for a result, so the picker is
        // built by hand from the recorded intent.
        home.findViewById(R.id.ll_id_addaccount).performClick();
        picker = Robolectric.buildActivity(BanksListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.banks_list);
        // The three rows are Icici, Kotak and Sample Bank in that order, so rows 0, 1 and 2 in the
        // tests select those FIPs.
        waitFor(() -> list.getChildCount() == 3);
        for (int row : rows) list.getChildAt(row).findViewById(R.id.layout_bank_selection).performClick();
        picker.findViewById(R.id.proceed).performClick();
        // Proceeding starts the discovery screen, and that recorded intent is opened here.
        return open(shadowOf(picker).getNextStartedActivity());
    }

    /**
     * With the tall screen, child i is the i-th selected bank, counted from 0.
     */
    private static View row(AccountVerificationActivity screen, int i) {
        return ((RecyclerView) screen.findViewById(R.id.bank_details)).getChildAt(i);
    }

    private static List<String> rowTexts(AccountVerificationActivity screen, int i) {
        return shownTexts(row(screen, i));
    }

    /**
     * Polls because discovery replies from the test server arrive asynchronously.
     */
    private static void waitForRow(AccountVerificationActivity screen, int i, String text) {
        waitFor(() -> rowTexts(screen, i).contains(text));
    }

    @Test
    public void discoversAtOnceByMobileAndByTypedIdentifiers() throws Exception {
        // Linking the Kotak account beforehand means discovery by identifier at Kotak finds only
        // an account that is already linked.
        server.linkAccount("9876543210", "FIP-KOTAK", "KKBK-9012");
        AccountVerificationActivity screen = discovery(BanksListActivityTest.accountsTab("9876543210"), 0, 1);
        // Row 0 is Icici, discovered at once by the registered mobile; the seed holder has two
        // accounts there, shown masked.
        waitForRow(screen, 0, "2 accounts fetched");
        assertTrue(rowTexts(screen, 0).containsAll(List.of("xxxxxxxxxx4521", "xxxxxxxxxx7788")));

        // Kotak needs a typed identifier; sending with the field empty only shows the validation
        // message.
        row(screen, 1).findViewById(R.id.send_otp).performClick();
        waitForRow(screen, 1, "Please enter a valid identifier");
        RecyclerView inputs = row(screen, 1).findViewById(R.id.input_recycler);
        ((EditText) inputs.getChildAt(0).findViewById(R.id.lineField)).setText("123456789012");
        row(screen, 1).findViewById(R.id.send_otp).performClick();
        waitForRow(screen, 1, "An OTP has been sent to 123456789012");
        ((EditText) row(screen, 1).findViewById(R.id.otp_input)).setText(server.lastOtp("9876543210"));
        // Typing the OTP the server last sent finishes discovery; its only account is the one
        // linked above, which yields this message.
        waitForRow(screen, 1, screen.getString(R.string.all_accounts_for_this_identifier_are_already_linked));
    }

    @Test
    public void linksTheTickedAccountsWithTheOtpAndTheHomeShowsThem() {
        DashBoardActivity home = BanksListActivityTest.accountsTab("9123456780");
        AccountVerificationActivity screen = discovery(home, 0);
        // The second holder's one account appears masked as xxxxxxxxxx3300 once discovery answers.
        waitForRow(screen, 0, "xxxxxxxxxx3300");
        RecyclerView accounts = row(screen, 0).findViewById(R.id.link_accounts_recycler);
        accounts.getChildAt(0).findViewById(R.id.account_card).performClick();
        row(screen, 0).findViewById(R.id.send_otp_to_link).performClick();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("LINK_ACCOUNT") != null);
        Popup popup = (Popup) screen.getSupportFragmentManager().findFragmentByTag("LINK_ACCOUNT");
        EditText otp = popup.getLayoutView().findViewById(R.id.consent_pin);
        String sent = server.lastOtp("9123456780");
        // The first try uses a code that differs from the one sent: 111111 when the server sent
        // 000000, otherwise 000000, so it is always rejected.
        otp.setText(sent.equals("000000") ? "111111" : "000000");
        // A wrong code shows the invalid OTP status popup and leaves the popup open for a second
        // try.
        waitFor(() -> screen.getString(R.string.your_entered_otp_is_invalid_please_try_again).equals(BanksListActivityTest.toaster()));
        otp.setText(sent);
        // Continue only appears after linking succeeds.
        waitFor(() -> screen.findViewById(R.id.btn_continue).isShown());
        assertEquals(screen.getString(R.string.account_linked_successfully), BanksListActivityTest.toaster());
        assertTrue(rowTexts(screen, 0).contains(screen.getString(R.string.linked)));

        screen.findViewById(R.id.btn_continue).performClick();
        // The result travels back by hand: this screen ends with RESULT_OK, the picker receives
        // that result and must finish with RESULT_OK too, and then the home receives it for its
        // picker request.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(home).receiveResult(new Intent(home, BanksListActivity.class), Activity.RESULT_OK, null);
        // Receiving RESULT_OK makes the home reload the accounts tab, which now lists the newly
        // linked account.
        waitFor(() -> shownTexts(home.findViewById(R.id.fragment_container)).contains("A/c No. xxxxxxxxxx3300"));
        home.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_dashboard);
        // The dashboard shows the count with two digits, so 1 reads 01.
        waitFor(() -> home.findViewById(R.id.linked_accounts_count) != null
                && ((TextView) home.findViewById(R.id.linked_accounts_count)).getText().toString().equals("01"));
    }

    /** AccountLinkAdapter, the older list of the discovered banks, over this screen. */
    @Test
    public void theOlderLinkListLinksTheTickedAccountWithTheOtp() {
        AccountVerificationActivity screen = discovery(BanksListActivityTest.accountsTab("9123456780"), 0);
        waitForRow(screen, 0, "xxxxxxxxxx3300");
        // A bare list over the discovered accounts stored in Onemoney replaces the screen's whole
        // content; the screen is passed as both the context and the adapter's third argument.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        list.setAdapter(new AccountLinkAdapter(screen, Onemoney.discoveredaccountslist, screen));
        screen.setContentView(list);
        // Idling the main looper lets the new list lay out its first row before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View bank = list.getChildAt(0);
        ((RecyclerView) bank.findViewById(R.id.link_accounts_recycler)).getChildAt(0).findViewById(R.id.account_card).performClick();
        // In this adapter, the bank row's send_otp button starts linking and reveals otp_wrapper
        // with its lineField input.
        bank.findViewById(R.id.send_otp).performClick();
        waitFor(() -> bank.findViewById(R.id.otp_wrapper).isShown());
        EditText otp = bank.findViewById(R.id.lineField);
        String sent = server.lastOtp("9123456780");
        otp.setText(sent.equals("000000") ? "111111" : "000000");
        waitFor(() -> shownTexts(bank).contains(screen.getString(R.string.your_entered_otp_is_invalid_please_try_again)));
        otp.setText(sent);
        waitFor(() -> shownTexts(bank).contains(screen.getString(R.string.linked)));
        // A successful link hides the OTP input again.
        assertFalse(bank.findViewById(R.id.otp_wrapper).isShown());
    }

    @Test
    public void aSecondVisitStartsAfresh() {
        // A fresh user with no linked accounts, so row 1 (Kotak) needs a typed identifier.
        DashBoardActivity home = BanksListActivityTest.accountsTab(newUser("Second Visit", "111111"));
        AccountVerificationActivity screen = discovery(home, 1);
        row(screen, 0).findViewById(R.id.send_otp).performClick();
        waitForRow(screen, 0, "Please enter a valid identifier");
        // Backs out of both screens, then runs discovery again from the same home.
        screen.onBackPressed();
        picker.onBackPressed();
        // The new Kotak row must show only its blank form, with no validation message left over
        // from the first visit.
        assertEquals(List.of("Kotak Bank", "Deposit", "Enter your Account number", "Enter your PAN", "Discover"),
                rowTexts(discovery(home, 1), 0));
    }

    @Test
    public void directAuthenticationOpensTheFipPage() {
        // Row 2 is Sample Bank, where linking goes through the FIP's own page instead of an OTP.
        AccountVerificationActivity screen = discovery(BanksListActivityTest.accountsTab("9876543210"), 2);
        waitForRow(screen, 0, "xxxxxxxxxx5001");
        ((RecyclerView) row(screen, 0).findViewById(R.id.link_accounts_recycler)).getChildAt(0)
                .findViewById(R.id.account_card).performClick();
        row(screen, 0).findViewById(R.id.send_otp_to_link).performClick();
        // Linking there first asks for confirmation in an AlertDialog that names the bank.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shownTexts(dialog.getWindow().getDecorView()).contains(screen.getString(R.string.direct_auth_desc, "Sample Bank")));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the start of the ACTION_VIEW intent to the test server's authorize page be
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().startsWith(server.baseUrl() + "fip/authorize/"));
    }

    @Test
    public void discoveryAnswers() throws Exception {
        String mobile = newUser("Answers", "111111");
        server.linkAccount(mobile, "FIP-KOTAK", "KKBK-9012");
        AccountVerificationActivity screen = discovery(BanksListActivityTest.accountsTab(mobile), 1);
        // Waits until the screen has loaded the one already linked account, which discovered
        // results are filtered against.
        waitFor(() -> screen.linkedAccountsList.size() == 1);
        RecyclerView inputs = row(screen, 0).findViewById(R.id.input_recycler);
        ((EditText) inputs.getChildAt(0).findViewById(R.id.lineField)).setText("123456789012");
        String linked = "{'accRefNumber': 'KKBK-9012', 'maskedAccNumber': 'XXXXXXXX9012', 'FIType': 'DEPOSIT', 'accType': 'SAVINGS'}";
        String other = "{'accRefNumber': 'KKBK-7777', 'maskedAccNumber': 'XXXXXXXX7777', 'FIType': 'DEPOSIT', 'accType': 'CURRENT'}";

        // Each reply below goes straight to the discovery callback, bypassing the server;
        // ACCOUNT_NOT_FOUND marks the row Failed and asks for a retry later.
        screen.mDiscoverResultCallback.notifyError("API_ACC_DISC", new JSONObject("{'errorCode': 'ACCOUNT_NOT_FOUND'}"), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rowTexts(screen, 0).containsAll(List.of("Failed", screen.getString(R.string.something_went_wrong_kindly_retry_after_an_hour))));
        // A reply with discoverTokenRef asks for an OTP and stores that token on the first
        // selected bank.
        answer(screen, "{'txnid': 't-1', 'discoverTokenRef': 'dtr-1'}");
        assertTrue(rowTexts(screen, 0).contains("An OTP has been sent to 123456789012"));
        assertEquals("dtr-1", Onemoney.selectedBanksList.get(0).getOtpRefNumber());
        // An unrecognised code leaves the row as it was.
        answer(screen, "{'code': 'SOMETHING_ELSE'}");
        assertTrue(rowTexts(screen, 0).contains("An OTP has been sent to 123456789012"));
        // status false is shown as an invalid OTP.
        answer(screen, "{'status': false}");
        assertTrue(rowTexts(screen, 0).contains(screen.getString(R.string.invalid_otp)));
        // An empty reply marks the row Failed.
        answer(screen, "{}");
        assertTrue(rowTexts(screen, 0).contains("Failed"));
        // IDENTIFIER_NOT_VERIFIED leaves the row no longer showing Failed.
        answer(screen, "{'code': 'IDENTIFIER_NOT_VERIFIED'}");
        assertFalse(rowTexts(screen, 0).contains("Failed"));
        // A discovery with an empty account list also fails.
        answer(screen, "{'txnid': 't-2', 'DiscoveredAccounts': []}");
        assertTrue(rowTexts(screen, 0).contains("Failed"));
        // Of the two discovered accounts, the already linked one (9012) is left out, and only 7777
        // is listed, in the row's masked form.
        answer(screen, "{'txnid': 't-3', 'DiscoveredAccounts': [" + linked + ", " + other + "]}");
        assertTrue(rowTexts(screen, 0).contains("xxxxxxxxxx7777"));
        assertFalse(rowTexts(screen, 0).contains("xxxxxxxxxx9012"));

        screen.linkedAccountsList.clear(); // a discovery answered before the linked accounts arrive
        answer(screen, "{'txnid': 't-4', 'DiscoveredAccounts': [" + linked + ", " + other + "]}");
        // Once this session fetch is answered, the row must drop 9012 again while 7777 stays.
        screen.mDiscoveredAccountsVolleyService.getDataVolleyWithSession("API_GET_DISCOVERED_ACCOUNTS",
                Constants.API_GET_DISCOVERED_ACCOUNTS, screen.sessionId, 0);
        waitFor(() -> !rowTexts(screen, 0).contains("xxxxxxxxxx9012"));
        assertTrue(rowTexts(screen, 0).contains("xxxxxxxxxx7777"));

        screen.onBackPressed(); // a discovery answered after going back
        // No assertion: a reply reaching a screen that has gone back must simply not throw.
        answer(screen, "{'txnid': 't-5', 'DiscoveredAccounts': [" + other + "]}");
    }

    /**
     * Delivers the body as a success for API_ACC_DISC; org.json accepts the single-quoted keys
     * used throughout. The idle redraws the row before the caller reads it.
     */
    private static void answer(AccountVerificationActivity screen, String body) throws Exception {
        screen.mDiscoverResultCallback.notifySuccess("API_ACC_DISC", new JSONObject(body), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
