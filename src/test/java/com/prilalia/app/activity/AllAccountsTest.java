/*
 * Signs in a user with two linked accounts, opens the balance screen from the home drawer, then
 * opens the first account's transactions. It checks the shown texts and each row's credit or debit
 * icon against the test server's data.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class AllAccountsTest extends BackendTest {

    @Test
    @Config(qualifiers = "h800dp")
    public void drawerBalanceListsTheLinkedAccountsAndARowListsItsTransactions() throws Exception {
        String mobile = newUser("Asha Rao", "111111");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        server.linkAccount(mobile, "FIP-KOTAK", "KKBK-9012");
        DashBoardActivity home = open(signIn(mobile, "111111"));
        // Waits for the home to be inflated and for its latest dialog to close before using the
        // drawer.
        waitFor(() -> home.findViewById(R.id.linked_accounts_count) != null && !ShadowDialog.getLatestDialog().isShowing());

        home.findViewById(R.id.balance_transaction).performClick();
        AllAccounts accounts = open(shadowOf(home).getNextStartedActivity());
        RecyclerView list = accounts.findViewById(R.id.all_accounts_recycler);
        waitFor(() -> list.getChildCount() == 2);
        // Each account row shows its type, masked number, balance and a delink action.
        assertEquals(Arrays.asList("Savings Account", "xxxxxxxxxx1001", "52340.75", "Delink Account",
                "Savings Account", "xxxxxxxxxx9012", "20415.50", "Delink Account"), shownTexts(list));

        list.getChildAt(0).findViewById(R.id.layout).performClick();
        TransactionDetails details = open(shadowOf(accounts).getNextStartedActivity());
        RecyclerView transactions = details.findViewById(R.id.transactionDetailsRecycler);
        waitFor(() -> transactions.getChildCount() == 3);
        // Each transaction shows its narration, date as year, month name and day, reference, and
        // an amount with the rupee sign, separators and two decimals.
        assertEquals(Arrays.asList("NEFT/SALARY/ACME LTD", "2024 Jan 01", "IC-T1", "\u20b9 45,000.00",
                "UPI/GROCER", "2024 Jan 05", "IC-T2", "\u20b9 1,200.00",
                "ATM/CASH", "2024 Jan 10", "IC-T3", "\u20b9 7,700.00"), shownTexts(transactions));
        // The salary credit takes the credit icon; the grocery and cash withdrawals take the debit
        // icon.
        int[] icons = {R.drawable.credit, R.drawable.debit, R.drawable.debit};
        for (int i = 0; i < 3; i++) {
            ImageView icon = transactions.getChildAt(i).findViewById(R.id.iv_transactionMode);
            // getCreatedFromResId tells which drawable resource the icon was loaded from.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
