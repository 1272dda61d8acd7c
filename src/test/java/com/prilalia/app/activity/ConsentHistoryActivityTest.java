/*
 * End-to-end tests of the consent history screen opened from the home's profile button, with its
 * active and pending lists, and of where each row leads. An active row leads to ConsentDetails for
 * pause, resume and revoke; a pending row leads to NewRequestActivity to edit and approve.
 * Consents are created on the test server with NewConsentDetailsActivityTest.request and answered
 * through that class's popup helpers. The last test binds NewConsentDetailsAdapter by hand to
 * check a reused account row.
 */
package com.prilalia.app.activity;

import static com.prilalia.app.activity.NewConsentDetailsActivityTest.enterOtp;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.popup;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.request;
import static com.prilalia.app.activity.NewConsentDetailsActivityTest.toaster;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.RecyclerView;

import com.prilalia.app.BackendTest;
import com.prilalia.app.R;
import com.prilalia.app.adapter.NewConsentDetailsAdapter;
import com.prilalia.app.model.AllAccountsModel;
import com.prilalia.app.volleyservices.VolleyService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@Config(qualifiers = "h2000dp")
public class ConsentHistoryActivityTest extends BackendTest {

    /**
     * Like update in ActiveConsentDetailsActivityTest, but the popup is answered with the fixed
     * code 123456 rather than an OTP read from the server.
     */
    private static void byPin(ConsentDetails details, Button button, String after) {
        button.performClick();
        enterOtp(popup(details), "123456");
        waitFor(() -> button.getText().toString().equals(after));
        assertEquals(details.getString(R.string.consent_update_success), toaster());
    }

    @Test
    public void fromTheDrawerAnActiveRowIsManagedByPinAndAPendingRowIsEditedThenApproved() throws Exception {
        String mobile = newUser("Farah Khan", "777777");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        // Two requests from different FIUs: the first is approved from the home, and the second
        // stays pending.
        String active = request(mobile, "FIU-1", "Gold loan");
        String pending = request(mobile, "FIU-2", "Tax help");
        DashBoardActivity home = open(signIn(mobile, "777777"));
        approveFromHome(home, active, mobile);
        home.findViewById(R.id.profile).performClick();
        ConsentHistoryActivity history = open(shadowOf(home).getNextStartedActivity());
        RecyclerView activeRows = history.findViewById(R.id.consentHistoryRecycler);
        RecyclerView pendingRows = history.findViewById(R.id.pending_consent_history_recycler);
        waitFor(() -> activeRows.getChildCount() == 1 && pendingRows.getChildCount() == 1);
        // An active row counts its accounts as N Accounts, here one.
        assertTrue(shownTexts(activeRows.getChildAt(0)).contains("1 Accounts"));
        assertTrue(shownTexts(pendingRows.getChildAt(0)).contains("Pending"));

        activeRows.getChildAt(0).findViewById(R.id.relative_layout).performClick();
        Intent toDetails = shadowOf(history).getNextStartedActivity();
        // The row passes its consent id to the details screen under CONSENT_ID.
        assertEquals(active, toDetails.getStringExtra("CONSENT_ID"));
        ConsentDetails details = open(toDetails);
        Button update = details.findViewById(R.id.bt_update);
        Button revoke = details.findViewById(R.id.bt_revoke);
        // Waiting for the purpose text ensures the details have loaded before the buttons are
        // used.
        waitFor(() -> "Gold loan".equals(((TextView) details.findViewById(R.id.tv_id_purpose_text)).getText().toString()));
        byPin(details, update, "Resume");
        byPin(details, update, "Pause");
        // Revoking relabels the button to Revoked.
        byPin(details, revoke, "Revoked");
        details.findViewById(R.id.bt_timeline).performClick();
        assertEquals(ConsentTimeLine.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());

        pendingRows.getChildAt(0).findViewById(R.id.relative_layout).performClick();
        NewRequestActivity edit = open(shadowOf(history).getNextStartedActivity());
        TextView count = edit.findViewById(R.id.frequency_count);
        // The request starts at 3 fetches; two taps raise it to 5, and transactions are unticked
        // before approving.
        waitFor(() -> "3".equals(count.getText().toString()));
        edit.findViewById(R.id.increase_count).performClick();
        edit.findViewById(R.id.increase_count).performClick();
        ((CheckBox) edit.findViewById(R.id.ch_transaction)).setChecked(false);
        edit.findViewById(R.id.bt_frequency_apply).performClick();
        enterOtp(popup(edit), server.lastOtp(mobile));
        waitFor(edit::isFinishing);
        // An approval finishes the editor with ACCEPT in consent_action_type.
        assertEquals("ACCEPT", shadowOf(edit).getResultIntent().getStringExtra("consent_action_type"));

        // Opening the approved consent directly shows the edits were saved: count 5, profile kept,
        // transactions dropped.
        ConsentDetails approved = open(new Intent(home, ConsentDetails.class).putExtra("CONSENT_ID", pending));
        TextView approvedCount = approved.findViewById(R.id.frequency_count);
        waitFor(() -> "5".equals(approvedCount.getText().toString()));
        assertTrue(((CheckBox) approved.findViewById(R.id.ch_profile)).isChecked());
        assertFalse(((CheckBox) approved.findViewById(R.id.ch_transaction)).isChecked());
    }

    @Test
    public void aTappedPendingRowShowsAndApprovesThatRequest() throws Exception {
        String mobile = newUser("Gita Shah", "888888");
        server.linkAccount(mobile, "FIP-ICICI", "ICIC-1001");
        request(mobile, "FIU-1", "Gold loan");
        String second = request(mobile, "FIU-2", "Tax help");
        DashBoardActivity home = open(signIn(mobile, "888888"));
        home.findViewById(R.id.profile).performClick();
        ConsentHistoryActivity history = open(shadowOf(home).getNextStartedActivity());
        RecyclerView pendingRows = history.findViewById(R.id.pending_consent_history_recycler);
        // Two pending rows; tapping index 1 must open the second request, not the first.
        waitFor(() -> pendingRows.getChildCount() == 2);
        pendingRows.getChildAt(1).findViewById(R.id.relative_layout).performClick();
        NewRequestActivity edit = open(shadowOf(history).getNextStartedActivity());
        TextView fiu = edit.findViewById(R.id.fiu_name);
        waitFor(() -> fiu.length() > 0);
        assertEquals("Wealth Advisor", fiu.getText().toString());
        assertTrue(((TextView) edit.findViewById(R.id.tv_id_purpose_text)).getText().toString().contains("Tax help"));
        // The request's account starts ticked, so the first tap unticks it and applying with none
        // shows the select account popup; the second tap ticks it again.
        View account = edit.findViewById(R.id.layout_bank_selection);
        account.performClick();
        edit.findViewById(R.id.bt_frequency_apply).performClick();
        assertEquals(edit.getString(R.string.select_account), toaster());
        account.performClick();
        edit.findViewById(R.id.bt_frequency_apply).performClick();
        // The code differs from the one sent, so the approval is refused and the editor stays
        // open.
        enterOtp(popup(edit), "000000".equals(server.lastOtp(mobile)) ? "111111" : "000000");
        waitFor(() -> !edit.progressDialog.isShowing());
        assertFalse("a refused approval stays on the screen", edit.isFinishing());
        edit.findViewById(R.id.bt_frequency_apply).performClick();
        enterOtp(popup(edit), server.lastOtp(mobile));
        waitFor(edit::isFinishing);

        // A new history screen lists the approved request as its only active row, and tapping it
        // points at the second consent's id.
        ConsentHistoryActivity after = open(new Intent(home, ConsentHistoryActivity.class));
        RecyclerView activeRows = after.findViewById(R.id.consentHistoryRecycler);
        waitFor(() -> activeRows.getChildCount() == 1);
        activeRows.getChildAt(0).findViewById(R.id.relative_layout).performClick();
        assertEquals(second, shadowOf(after).getNextStartedActivity().getStringExtra("CONSENT_ID"));
        // The screen loads twice (onCreate and onResume): both replies land before the injected one.
        Set<?> inFlight = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(VolleyService.class, "requestQueue"), "mCurrentRequests");
        waitFor(inFlight::isEmpty);

        // A hand-made reply with one active consent is fed to the screen's callback as if from the
        // server.
        after.mResultCallback.notifySuccess("GETCALL", new JSONObject("{'consents': {'pending': [], 'active': [{'eventID': 'e-1', "
                + "'noOfConsents': '1', 'purpose': 'Tax', 'expireTime': '2025-01-05T10:00:00Z', 'timeStamp': '2024-01-05T10:00:00Z'}]}}"), 0);
        waitFor(() -> shownTexts(activeRows).contains("Approved on 2024-01-05T10:00:00Z")); // times without milliseconds
    }

    @Test
    public void aRecycledAccountRowOfARequestShowsItsOwnTick() {
        // Two blank accounts are enough, since only the tick state is read.
        ArrayList<AllAccountsModel> accounts = new ArrayList<>(List.of(new AllAccountsModel(new JSONObject()), new AllAccountsModel(new JSONObject())));
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        NewConsentDetailsAdapter adapter = new NewConsentDetailsAdapter(accounts, context, true);
        // One holder serves both positions, as a RecyclerView does when it recycles a row.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), NewConsentDetailsAdapter.CONTENT_VIEW);
        adapter.onBindViewHolder(holder, 1);
        // Tapping changes row 1's tick; rebinding the holder to row 0 must show row 0's own state,
        // a visible ic_success tick, and not what row 1 left behind.
        holder.itemView.findViewById(R.id.layout_bank_selection).performClick();
        adapter.onBindViewHolder(holder, 0);
        ImageView tick = holder.itemView.findViewById(R.id.ib_banks_checked);
        assertEquals(View.VISIBLE, tick.getVisibility());
        assertEquals(R.drawable.ic_success, shadowOf(tick.getDrawable()).getCreatedFromResId());
    }
}
