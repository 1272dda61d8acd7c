/*
 * Tests the FIP picker reached from the accounts tab's add account action, and holds two helpers
 * the other activity tests share. accountsTab signs a user in and opens that tab, and toaster
 * reads the latest status popup. One test ticks a FIP and checks it lands in
 * Onemoney.selectedBanksList before discovery starts. The other checks that a tick survives its
 * row being rebound after scrolling.
 */
package com.prilalia.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilalia.app.BackendTest;
import com.prilalia.app.Onemoney;
import com.prilalia.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@Config(qualifiers = "h2000dp")
public class BanksListActivityTest extends BackendTest {

    /** Signs the user in (PIN 111111), opens the accounts tab and answers the home. */
    public static DashBoardActivity accountsTab(String mobile) {
        // Every caller's user must have PIN 111111.
        DashBoardActivity home = open(signIn(mobile, "111111"));
        // Waits until the home's progress dialog has closed before switching tabs.
        waitFor(() -> !home.progressDialog.isShowing());
        home.<BottomNavigationView>findViewById(R.id.bottom_navigation).setSelectedItemId(R.id.navigation_accounts);
        // The add account view exists only once the accounts tab is inflated.
        waitFor(() -> home.findViewById(R.id.ll_id_addaccount) != null);
        return home;
    }

    /** The text of the last status popup (SuccessFailureToaster) shown, or null. */
    public static String toaster() {
        String text = null;
        // Walks every dialog shown so far and keeps the text of the last one that has a tv_success
        // view, so a newer popup overrides an older one; dialogs without that view are skipped,
        // leaving null if none has it.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.tv_success);
            if (message != null) text = message.getText().toString();
        }
        return text;
    }

    @Test
    public void picksTheTickedFipsAndGoesOnToDiscovery() {
        DashBoardActivity home = accountsTab(newUser("Pick Fips", "111111"));
        home.findViewById(R.id.ll_id_addaccount).performClick();
        // The picker is started for a result, which later reaches the home when accounts have been
        // linked.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(BanksListActivity.class.getName(), started.intent.getComponent().getClassName());
        BanksListActivity picker = Robolectric.buildActivity(BanksListActivity.class, started.intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.banks_list);
        waitFor(() -> list.getChildCount() == 3);
        // Row texts carry a trailing space after the bank name, unlike the name stored on
        // selection.
        assertEquals(Arrays.asList("Icici Bank ", "Deposit", "Requires Mobile number", "Kotak Bank ", "Deposit",
                "Requires Account number", "Sample Bank ", "Deposit, Term Deposit", "Requires Mobile number"), shownTexts(list));
        View proceed = picker.findViewById(R.id.proceed);
        // Proceed stays disabled until a FIP is ticked.
        assertFalse(proceed.isEnabled());
        View kotak = list.getChildAt(1);
        kotak.findViewById(R.id.layout_bank_selection).performClick();
        assertEquals(View.VISIBLE, kotak.findViewById(R.id.ib_banks_checked).getVisibility());
        assertTrue(proceed.isEnabled());
        // Proceeding stores the ticked FIPs in the shared Onemoney.selectedBanksList, which the
        // discovery screen reads.
        proceed.performClick();
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(AccountVerificationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, Onemoney.selectedBanksList.size());
        assertEquals("Kotak Bank", Onemoney.selectedBanksList.get(0).getBankName());
    }

    /** A short screen shows one row at a time; with no cache each row scrolled back in is bound again, as in a long list. */
    @Test
    @Config(qualifiers = "h300dp")
    public void aTickedFipKeepsItsTickWhenScrolledBackIntoView() {
        DashBoardActivity home = accountsTab(newUser("Scroll Fips", "111111"));
        home.findViewById(R.id.ll_id_addaccount).performClick();
        BanksListActivity picker = Robolectric.buildActivity(BanksListActivity.class,
                shadowOf(home).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.banks_list);
        waitFor(() -> list.getChildCount() > 0);
        list.setItemViewCacheSize(0);
        list.getChildAt(0).findViewById(R.id.layout_bank_selection).performClick();
        // Scrolling far down and back brings Icici back as child 0 in a rebound view.
        list.scrollBy(0, 10_000);
        list.scrollBy(0, -10_000);
        // Confirms child 0 is Icici again before its tick is read.
        assertEquals(List.of("Icici Bank "), shownTexts(list.getChildAt(0)).subList(0, 1));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ib_banks_checked).getVisibility());
    }
}
